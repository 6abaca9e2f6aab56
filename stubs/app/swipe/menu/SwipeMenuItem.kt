// SwipeRecyclerView's menu item under the name and member names the reminder screen uses (title
// for text), handing on to the real item.
package app.swipe.menu

import android.content.Context

class SwipeMenuItem(context: Context) : com.yanzhenjie.recyclerview.SwipeMenuItem(context) {
    fun setTitle(title: String) = setText(title)

    fun setTitleColor(color: Int) = setTextColor(color)
}
