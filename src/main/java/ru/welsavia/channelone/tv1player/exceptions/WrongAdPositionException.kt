/*
 * Marks an invalid advert position, passing the case text to CustomException.
 */
package ru.welsavia.channelone.tv1player.exceptions

class WrongAdPositionException(case: String) : CustomException(case)
