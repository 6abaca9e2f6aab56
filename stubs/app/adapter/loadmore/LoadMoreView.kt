// The load-more view description that LoadMoreModule hands out, under the name it imports: the
// layout to show and its text.
package app.adapter.loadmore

class LoadMoreView(val layoutId: Int, val text: String)
