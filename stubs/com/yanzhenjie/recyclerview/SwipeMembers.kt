// SwipeRecyclerView members that the list screens call under obfuscated names, as extensions
// handing on to the real library.
package com.yanzhenjie.recyclerview

import android.view.View

fun SwipeMenuItem.鬚蠶矡糴(color: Int): SwipeMenuItem = setBackgroundColor(color)

fun SwipeMenuItem.貜鬚鷙(color: Int): SwipeMenuItem = setTextColor(color)

fun SwipeMenuItem.鷙蠶龘籲龘矡鼕齇(width: Int): SwipeMenuItem = setWidth(width)

fun SwipeMenuItem.爩颱(height: Int): SwipeMenuItem = setHeight(height)

fun SwipeMenu.蠶鱅鼕(item: SwipeMenuItem) = addMenuItem(item)

fun SwipeMenuBridge.蠶鱅鼕() = closeMenu()

fun SwipeRecyclerView.鬚鬚鷙貜籲(view: View) = addFooterView(view)
