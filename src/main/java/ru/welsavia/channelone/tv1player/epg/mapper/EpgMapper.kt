/*
 * Converts parsed EPG responses, whose fields may be null, into the app's non-null EPG entities.
 * map wraps a Program list that is already built into EpgData, while mapProgram builds one Program
 * from a single Programme plus an id and bundles that programme's ad, tvis and tracking data. The
 * private helpers convert nested lists element by element, so missing values become empty strings,
 * empty lists or empty placeholder objects instead of nulls.
 */
package ru.welsavia.channelone.tv1player.epg.mapper

import kotlin.jvm.JvmStatic
import ru.welsavia.channelone.tv1player.entities.EpgData
import ru.welsavia.channelone.tv1player.entities.EpgProgramData
import ru.welsavia.channelone.tv1player.epg.model.Category
import ru.welsavia.channelone.tv1player.epg.model.CategoryResponse
import ru.welsavia.channelone.tv1player.epg.model.Description
import ru.welsavia.channelone.tv1player.epg.model.DescriptionResponse
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Episode
import ru.welsavia.channelone.tv1player.epg.model.EpisodeResponse
import ru.welsavia.channelone.tv1player.epg.model.Period
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.epg.model.ProgramRating
import ru.welsavia.channelone.tv1player.epg.model.ProgramRatingResponse
import ru.welsavia.channelone.tv1player.epg.model.ProgramTitle
import ru.welsavia.channelone.tv1player.epg.model.ProgramTitleResponse
import ru.welsavia.channelone.tv1player.epg.model.Programme

object EpgMapper {

    @JvmStatic
    fun map(epgResponse: EpgResponse, programs: List<Program>): EpgData {
        // Only the presence of programmes is checked; its contents are never read, and the Program
        // list comes from the caller. When programmes is null, the supplied programs are dropped
        // and an empty Epg is used instead.
        val epg = if (epgResponse.programmes == null) {
            Epg.emptyEpg()
        } else {
            Epg(programs)
        }
        // Ad positions are read through advertStream, so a missing advertStream gives null ad
        // positions rather than failing.
        return EpgData(
            epg,
            epgResponse.advertStream?.adPositions,
            epgResponse.tvisEntries,
            epgResponse.tracking
        )
    }

    /**
     * Both arguments may be null. A null programme gives a Program with every text field "" and
     * every list empty, and a null id gives an empty first field.
     */
    fun mapProgram(programme: Programme?, id: Int?): EpgProgramData {
        // A Period is built only when both beginTs and endTs exist: if beginTs is set and endTs is
        // null, the empty period is used. A missing isAdvertsAllowed counts as true.
        val program =
            Program(
                id?.toString() ?: "",
                if (programme?.beginTs != null && programme.endTs != null) Period(
                    programme.beginTs.toLong(),
                    programme.endTs.toLong()
                ) else Period.emptyPeriod(),
                programme?.projectId?.toString() ?: "",
                programme?.id?.toString() ?: "",
                programme?.projectIdInContractorEpg ?: "",
                programme?.seasonId?.toString() ?: "",
                programme?.seasonIdInContractorEpg ?: "",
                programme?.categories?.map { mapCategory(it) } ?: emptyList(),
                programme?.episodes?.map { mapEpisode(it) } ?: emptyList(),
                programme?.isAdvertsAllowed ?: true,
                programme?.titles?.map { mapTitle(it) } ?: emptyList(),
                programme?.descriptions?.map { mapDescription(it) } ?: emptyList(),
                programme?.start_dt_iso8601 ?: "",
                programme?.stop_dt_iso8601 ?: "",
                programme?.start_dt_iso8601_unrounded ?: "",
                programme?.stop_dt_iso8601_unrounded ?: "",
                programme?.title ?: "",
                programme?.ratings?.map { mapRating(it) } ?: emptyList()
            )

        // These values pass through unchanged and are null whenever programme or the field itself
        // is null.
        val adPositions = programme?.advertStream?.adPositions
        val tvisEntries = programme?.tvisEntries
        val tracking = programme?.tracking
        return EpgProgramData(program, adPositions, tvisEntries, tracking)
    }

    /**
     * A null element maps to an empty placeholder instead of being dropped, like the other helpers
     * below, so each mapped list keeps the response's size and order.
     */
    private fun mapCategory(category: CategoryResponse?): Category {
        return if (category == null) {
            Category.emptyCategory()
        } else {
            Category(
                category.categoryIdInContractorEpg ?: "",
                category.id?.toString() ?: "",
                category.title ?: ""
            )
        }
    }

    private fun mapEpisode(episode: EpisodeResponse?): Episode {
        return if (episode == null) {
            Episode.emptyEpisode()
        } else {
            Episode(episode.id?.toString() ?: "", episode.num ?: "")
        }
    }

    private fun mapTitle(title: ProgramTitleResponse?): ProgramTitle {
        return if (title == null) {
            ProgramTitle.emptyTitle()
        } else {
            ProgramTitle(title.lang_iso639_1 ?: "", title.title ?: "")
        }
    }

    private fun mapDescription(description: DescriptionResponse?): Description {
        return if (description == null) {
            Description.emptyDescription()
        } else {
            Description(description.lang_iso639_1 ?: "", description.description ?: "")
        }
    }

    private fun mapRating(rating: ProgramRatingResponse?): ProgramRating {
        return if (rating == null) {
            ProgramRating.emptyProgramRating()
        } else {
            ProgramRating(rating.system ?: "", rating.rating ?: "")
        }
    }
}
