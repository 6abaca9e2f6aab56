// SmartRefreshLayout's classic footer under its own name, because the home screens set its texts
// through obfuscated static fields that the served class does not have. It builds on the served
// ClassicsAbstract (layout, arrow, progress) and shows the text of each load-more state.
package com.scwang.smart.refresh.footer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.scwang.smart.drawable.ProgressDrawable
import com.scwang.smart.refresh.classics.ArrowDrawable
import com.scwang.smart.refresh.classics.ClassicsAbstract
import com.scwang.smart.refresh.footer.classics.R
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

class ClassicsFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ClassicsAbstract<ClassicsFooter>(context, attrs, 0), RefreshFooter {

    private val textPulling = 齇籲鱅蠶籲竈鬚颱癵 ?: context.getString(R.string.srl_footer_pulling)
    private val textRelease = 貜矡颱 ?: context.getString(R.string.srl_footer_release)
    private val textLoading = 竈鼕鷙蠶爩癵 ?: context.getString(R.string.srl_footer_loading)
    private val textRefreshing = 鬚鷙爩爩鱅 ?: context.getString(R.string.srl_footer_refreshing)

    init {
        View.inflate(context, R.layout.srl_classics_footer, this)
        mTitleText = findViewById(R.id.srl_classics_title)
        mArrowView = findViewById(R.id.srl_classics_arrow)
        mProgressView = findViewById(R.id.srl_classics_progress)
        mArrowDrawable = ArrowDrawable()
        mArrowView.setImageDrawable(mArrowDrawable)
        mProgressDrawable = ProgressDrawable()
        mProgressView.setImageDrawable(mProgressDrawable)
        mTitleText.text = textPulling
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        when (newState) {
            RefreshState.None, RefreshState.PullUpToLoad -> {
                mTitleText.text = textPulling
                mArrowView.visibility = View.VISIBLE
                mArrowView.animate().rotation(180f)
            }
            RefreshState.ReleaseToLoad -> {
                mTitleText.text = textRelease
                mArrowView.animate().rotation(0f)
            }
            RefreshState.Loading, RefreshState.LoadReleased -> {
                mTitleText.text = textLoading
                mArrowView.visibility = View.GONE
            }
            RefreshState.Refreshing -> {
                mTitleText.text = textRefreshing
                mArrowView.visibility = View.GONE
            }
            else -> Unit
        }
    }

    companion object {
        /** Text while pulling up. */
        @JvmField
        var 齇籲鱅蠶籲竈鬚颱癵: String? = null

        /** Text when releasing would load. */
        @JvmField
        var 貜矡颱: String? = null

        /** Text while loading. */
        @JvmField
        var 竈鼕鷙蠶爩癵: String? = null

        /** Text while the header refreshes. */
        @JvmField
        var 鬚鷙爩爩鱅: String? = null
    }
}
