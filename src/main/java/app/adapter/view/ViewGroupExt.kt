/*
 * Inflates an item view inside this group: the group is passed as root with attach set to false,
 * so the view gets the group's layout params but is not added as a child.
 */
package app.adapter.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup.getItemView(@LayoutRes layoutResId: Int): View {
    return LayoutInflater.from(context).inflate(layoutResId, this, false);
}
