package com.cytaria.accounting.easy.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.home.adapter.SearchBillAdapter
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.base.BaseJDActivity
import com.cytaria.accounting.easy.ui.home.bill.BillDetailsJDActivity
import com.cytaria.accounting.easy.util.RxUtils
import com.cytaria.accounting.easy.util.StatusBarUtil
import com.cytaria.accounting.easy.util.ToastUtils
import kotlinx.coroutines.Job

/**
 * 搜索账单：按分类名或备注查找，结果按天分组；点开一笔看详情，改动后回来重新搜索
 */
class SearchJDActivity : BaseJDActivity() {
    /**
     * A flat list holding a header section for each day, followed by that day's entries. The
     * adapter reads this same list.
     */
    private val dataList: MutableList<SearchSection> = ArrayList()
    private val adapter = SearchBillAdapter(dataList)
    private var launch: Job? = null

    override fun setLayoutId(): Int = R.layout.activity_search

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        val list = findViewById<RecyclerView>(R.id.rv_search)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_search), object : RxUtils.OnEvent {
            override fun onEventClick() {
                search()
            }
        })
        adapter.setOnItemClickListener { _, _, position ->
            val book = dataList[position].userAccountBook ?: return@setOnItemClickListener
            val intent = Intent(this, BillDetailsJDActivity::class.java)
            intent.putExtra("billId", book.id)
            intent.putExtra("dailyBillId", book.dailyBillId)
            intent.putExtra("billTypeName", book.billTypeName)
            intent.putExtra("billName", book.billName)
            intent.putExtra("billAmount", book.billAmount)
            intent.putExtra("billDate", book.billDate)
            intent.putExtra("remarks", book.remarks)
            // The first seven characters of billDate, so "2023-05-17" gives "2023-05". It is null
            // when billDate is null.
            intent.putExtra("chooseMonth", book.billDate?.take(7))
            // Request code 100 triggers a fresh search on return, whatever the result code.
            startActivityForResult(intent, 100)
        }
    }

    private fun search() {
        val keyword = findViewById<EditText>(R.id.et_search).text.toString().trim()
        // Whitespace-only input counts as empty and sends no request.
        if (keyword.isEmpty()) {
            ToastUtils.showToast("请输入搜索内容")
            return
        }
        val params: MutableMap<String, Any> = mutableMapOf("keyword" to keyword)
        // Replaces launch, so onDestroy cancels only the latest search.
        launch = request(true, { it.getSearchBill(params) }) { days ->
            dataList.clear()
            days?.forEach { day ->
                dataList.add(SearchSection(true, day))
                day.userAccountBooks?.forEach { dataList.add(SearchSection(it)) }
            }
            adapter.notifyDataSetChanged()
            // The empty view appears when nothing matched, which includes a null reply.
            findViewById<LinearLayout>(R.id.ll_empty).visibility = if (dataList.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reruns with the current text. If the field was emptied in the meantime, only the toast
        // appears.
        if (requestCode == 100) search()
    }

    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
    }
}
