/*
 * Parses VAST XML with VAST.Companion.init and checks the resulting model. It covers inline ads
 * and their linear creatives (media files, tracking events and clicks), a wrapper merged into the
 * inline ad it leads to, pods ordered by sequence, and an exception on malformed XML. The first
 * two tests share the INLINE document. Tests run under Robolectric with the plain Application
 * class.
 */
package ru.valvoro.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** VAST parsing: the ads, media files, tracking events and clicks the VAST views read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VastParsingTest {
    /**
     * INLINE carries several edge cases: a blank impression, URLs padded with spaces, an unknown
     * tracking event, a percentage skip offset and a skipTime extension.
     */
    private static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"a1\"><InLine><AdSystem>s</AdSystem>"
            + "<AdTitle>t</AdTitle><Impression> http://h/imp </Impression><Impression> </Impression>"
            + "<Creatives><Creative><Linear skipoffset=\"25%\"><Duration>00:00:30</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">http://h/start</Tracking>"
            + "<Tracking event=\"noSuchEvent\">http://h/x</Tracking></TrackingEvents>"
            + "<VideoClicks><ClickThrough>http://h/site</ClickThrough><ClickTracking>http://h/ct</ClickTracking></VideoClicks>"
            + "<MediaFiles><MediaFile type=\"video/mp4\"> http://h/a.mp4 </MediaFile></MediaFiles>"
            + "</Linear></Creative></Creatives>"
            + "<Extensions><Extension type=\"skipTime\">00:05</Extension></Extensions>"
            + "</InLine></Ad></VAST>";

    @Test
    public void inlineAdGivesItsMediaTrackingAndClicks() {
        VAST vast = VAST.Companion.init(INLINE);
        assertEquals(1, vast.getAds().size());
        Ad.InLine ad = (Ad.InLine) vast.getAds().get(0);
        assertEquals("a1", ad.getID());
        // The blank impression is dropped and the other one is trimmed.
        assertEquals(1, ad.getImpression().size());
        assertEquals("http://h/imp", ad.getImpression().get(0));

        Creative.Linear linear = (Creative.Linear) ad.getCreatives().get(0);
        assertEquals(30.0, linear.getDuration(), 0.0);
        // A skipoffset of 25% of the 30-second duration gives 7.5 seconds.
        assertEquals(7.5, linear.getSkipOffset(), 0.0);
        assertEquals("http://h/a.mp4", linear.getMediaFiles().get(0).getUrl());
        assertEquals(FileType.VIDEO, linear.getMediaFiles().get(0).getFileType());
        // Only the start event is kept; noSuchEvent is dropped.
        assertEquals(1, linear.getTrackingEvents().size());
        assertEquals(TrackingEvent.EventType.start, linear.getTrackingEvents().get(0).getType());
        assertEquals("http://h/start", linear.getTrackingEvents().get(0).getTrackUrl());
        assertEquals(VideoClick.ClickType.through, linear.getVideoClicks().get(0).getType());
        assertEquals("http://h/site", linear.getVideoClicks().get(0).getClickUrl().toString());
        assertEquals(VideoClick.ClickType.tracking, linear.getVideoClicks().get(1).getType());
        // The skipTime extension "00:05" reads as 5 seconds.
        assertEquals(5.0, ((Extension.SkipTime) ad.getExtensions().get(0)).getValue(), 0.0);
    }

    @Test
    public void wrapperPointsOnAndMergesIntoTheAdItLeadsTo() {
        VAST wrapperVast = VAST.Companion.init("<VAST><Ad id=\"w\"><Wrapper><VASTAdTagURI>http://h/next.xml</VASTAdTagURI>"
                + "<Impression>http://h/wimp</Impression><NoBannerError>http://h/err</NoBannerError></Wrapper></Ad></VAST>");
        Ad.Wrapper wrapper = (Ad.Wrapper) wrapperVast.getAds().get(0);
        assertEquals("http://h/next.xml", wrapper.getReferenceUri());

        Ad inline = VAST.Companion.init(INLINE).getAds().get(0);
        // plusAssign appends the wrapper's impression after the inline ad's own. The inline ad
        // also takes the wrapper's error URL and uuid.
        inline.plusAssign(wrapper);
        assertEquals(2, inline.getImpression().size());
        assertEquals("http://h/wimp", inline.getImpression().get(1));
        assertEquals("http://h/err", inline.getErrors().get(0));
        assertEquals(wrapper.getUuid(), inline.getUuid());
    }

    /** An ad with neither kind, or a wrapper with no VASTAdTagURI, is left out. */
    @Test
    public void podsFollowTheSequenceAndEachAdKeepsItsOwnId() {
        VAST vast = VAST.Companion.init("<VAST><Ad id=\"b\" sequence=\"2\"><InLine/></Ad><Ad id=\"w\" sequence=\"3\"><Wrapper/></Ad>"
                + "<Ad id=\"x\"><Nothing/></Ad><Ad id=\"a\" sequence=\"1\"><InLine/></Ad></VAST>");
        // Two of the four ads are dropped: x, which is neither kind, and w, a wrapper without
        // VASTAdTagURI.
        assertEquals(2, vast.getAds().size());
        // Pods come out ordered by sequence: a (1) first, then b (2).
        assertEquals(1, (int) vast.getPods().get(0).getFirst());
        assertEquals("a", vast.getPods().get(0).getSecond().getID());
        assertEquals("b", vast.getPods().get(1).getSecond().getID());
    }

    @Test(expected = Exception.class)
    public void malformedXmlThrows() {
        VAST.Companion.init("<VAST><Ad><InLine></Ad>");
    }
}
