/*
 * Open base class; setPosition takes a position but keeps no state.
 */
package app.adapter.base

open class AdapterBase {

    fun setPosition(position: Int) {
    }
}
