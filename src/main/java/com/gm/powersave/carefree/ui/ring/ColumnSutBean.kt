package com.gm.powersave.carefree.ui.ring

/**
 * The column tree below one column id (read by Gson): each column may hold sub-columns in cols.
 */
class ColumnSutBean {
    var data: Data? = null

    class Data {
        var cols: List<Col>? = null

        class Col {
            var id: String? = null
            var name: String? = null
            var simg: String? = null
            var cols: List<Col>? = null
            /** Not sent by the server: true for the sub-column the column screen shows. */
            var isSelected = false
        }
    }
}
