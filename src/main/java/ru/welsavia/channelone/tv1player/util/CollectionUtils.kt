/*
 * Builds queues and lists of URLs that drop null and empty entries. Some builders put a primary
 * URL first and then the alternatives in random order, while others keep the input order. Queues
 * are ConcurrentLinkedQueue, so several threads can poll them.
 */
package ru.welsavia.channelone.tv1player.util

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.jvm.JvmStatic

object CollectionUtils {

    @JvmStatic
    fun createValidQueue(url: String?, urls: List<String>?): Queue<String> {
        val queue = ConcurrentLinkedQueue<String>()
        if (url.isNullOrEmpty().not()) {
            queue.add(url!!)
        }

        if (urls == null) {
            return queue
        }

        for (mUrl in urls.shuffled()) {
            if (StringUtils.isNotNullOrEmpty(mUrl)) {
                queue.add(mUrl)
            }
        }
        return queue
    }

    @JvmStatic
    fun createNullableValidQueue(urls: List<String>?): Queue<String>? {
        if (urls == null) return null

        val queue = ConcurrentLinkedQueue<String>()
        for (mUrl in urls) {
            if (StringUtils.isNotNullOrEmpty(mUrl)) {
                queue.add(mUrl)
            }
        }
        return queue
    }

    @JvmStatic
    fun createValidQueue(urls: List<String>?): Queue<String> {
        val queue = ConcurrentLinkedQueue<String>()
        if (urls == null) {
            return queue
        }

        for (mUrl in urls) {
            if (StringUtils.isNotNullOrEmpty(mUrl)) {
                queue.add(mUrl)
            }
        }
        return queue
    }

    @JvmStatic
    fun createValidList(url: String?, urls: List<String>?): List<String?> {
        val list = ArrayList<String?>()
        if (url.isNullOrEmpty().not()) {
            list.add(url)
        }

        if (urls == null) {
            return list
        }

        for (mUrl in urls.shuffled()) {
            if (mUrl.isNullOrEmpty().not()) {
                list.add(mUrl)
            }
        }
        return list
    }
}
