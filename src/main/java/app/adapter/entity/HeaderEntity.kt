package app.adapter.entity

interface HeaderEntity : ItemTypeEntity {

    fun isHeader(): Boolean

    // Headers and normal items get fixed, distinct view types
    override val itemType: Int
        get() = if (isHeader()) {
            TYPE_REAL_HEADER
        } else {
            TYPE_DEFAULT
        }

    companion object {

        /**
         * -99 and -100 differ, so a header and a normal item never share a view type.
         */
        const val TYPE_REAL_HEADER: Int = -99

        const val TYPE_DEFAULT: Int = -100
    }
}
