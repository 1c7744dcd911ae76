package com.gm.powersave.carefree.ui.ring

/**
 * One page of rings, as the column list and search calls return it (read by Gson).
 */
class ColumnListBean {
    var data: List<Data>? = null

    class Data {
        var id: String? = null
        var title: String? = null
        var singer: String? = null
        var imgurl: String? = null
        var audiourl: String? = null
        /** Not sent by the server: true while this row's clip plays. */
        var isPlaying = false
    }
}
