package com.gm.powersave.carefree.ui.ring

import com.gm.powersave.carefree.util.PreferenceStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Search history, oldest first, kept in PreferenceStore as a JSON list. Every read gives a fresh
 * list, so callers may reverse it.
 */
class SearchHiUtils {

    val historyList: MutableList<String>
        get() = PreferenceStore.getString(KEY)
            ?.let { Gson().fromJson<MutableList<String>>(it, object : TypeToken<ArrayList<String>>() {}.type) }
            ?: ArrayList()

    /** A word searched again moves to the newest place instead of being stored twice. */
    fun insertHistory(name: String) {
        val list = historyList
        list.remove(name)
        list.add(name)
        save(list)
    }

    /** Returns what is left, newest first, as the history panel shows it. */
    fun deleteHistoryList(name: String): MutableList<String> {
        val list = historyList
        list.remove(name)
        save(list)
        list.reverse()
        return list
    }

    fun clearHistory() {
        save(ArrayList())
    }

    private fun save(list: List<String>) {
        PreferenceStore.put(KEY, Gson().toJson(list))
    }

    companion object {
        private const val KEY = "search_history"
    }
}
