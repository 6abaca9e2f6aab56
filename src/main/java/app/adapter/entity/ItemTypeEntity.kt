/*
 * Contract for list entities that report their view type through itemType.
 */
package app.adapter.entity

interface ItemTypeEntity {

    val itemType: Int
}
