// SmartRefreshLayout's classic footer under its own name, because the home screens set its texts
// through the REFRESH_FOOTER_* static fields that the served 2.x class no longer has. It builds on
// the served ClassicsAbstract (layout, arrow, progress) and shows the text of each load-more state.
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

    private val textPulling = REFRESH_FOOTER_PULLING ?: context.getString(R.string.srl_footer_pulling)
    private val textRelease = REFRESH_FOOTER_RELEASE ?: context.getString(R.string.srl_footer_release)
    private val textLoading = REFRESH_FOOTER_LOADING ?: context.getString(R.string.srl_footer_loading)
    private val textRefreshing = REFRESH_FOOTER_REFRESHING ?: context.getString(R.string.srl_footer_refreshing)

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

    /**
     * This footer has no finished or no-more-data text, unlike the library's. States not listed
     * leave the text as it was.
     */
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
        var REFRESH_FOOTER_PULLING: String? = null

        /** Text when releasing would load. */
        @JvmField
        var REFRESH_FOOTER_RELEASE: String? = null

        /** Text while loading. */
        @JvmField
        var REFRESH_FOOTER_LOADING: String? = null

        /** Text while the header refreshes. */
        @JvmField
        var REFRESH_FOOTER_REFRESHING: String? = null
    }
}
