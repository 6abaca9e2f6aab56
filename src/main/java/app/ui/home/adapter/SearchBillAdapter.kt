/*
 * Binds sectioned search results in which each SearchSection is either a day header or one bill.
 * BaseSectionQuickAdapter inflates item_search_bill_header or item_search_bill for each section
 * and calls convertHeader or convert to match. A header reads jDSearchBillBean for the date, the
 * week label and that day's income and expense totals, hiding any total that prints as zero. A row
 * reads userAccountBook for the name, remark, signed amount and category icon, and registers the
 * delete button for child clicks. The layout of both methods follows the home list adapter, except
 * that here the amount is printed without parsing it.
 */
package app.ui.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.home.SearchSection

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.bumptech.glide.Glide

/**
 * Section adapter for searched bills: one header per day and one row per bill.
 */
class SearchBillAdapter(data: MutableList<SearchSection>) :
    BaseSectionQuickAdapter<SearchSection, BaseViewHolder>(
        R.layout.item_search_bill_header, R.layout.item_search_bill, data
    ) {
    /**
     * A total is hidden only when its string form is exactly "0.00", "0" or "0.0". For example,
     * 0.0 hides the line, while 120.00 shows as 收入：120.00. Visibility is set in both branches so a
     * reused header view is always reset.
     */
    override fun convertHeader(helper: BaseViewHolder, item: SearchSection) {

        val jdSearchBillBean = item.jDSearchBillBean
        // Date and week text are copied as they are. A null bean passes null to setText, which the
        // TextView shows as empty.
        helper.getView<TextView>(R.id.bill_date).text = jdSearchBillBean?.billDate
        helper.getView<TextView>(R.id.bill_week).text = jdSearchBillBean?.weekFlag
        val homeInCome = helper.getView<TextView>(R.id.home_in_come)
        if (jdSearchBillBean?.incomeAmount.toString().equals("0.00")
            || jdSearchBillBean?.incomeAmount.toString().equals(
                "0"
            ) || jdSearchBillBean?.incomeAmount.toString().equals("0.0")
        ) {
            homeInCome.visibility = View.GONE
        } else {
            homeInCome.visibility = View.VISIBLE
            // The income label joins the prefix with the amount's own string form, so the number
            // of decimal places follows that value.
            homeInCome.text = "收入：" + "${jdSearchBillBean?.incomeAmount}"
        }
        val outCome = helper.getView<TextView>(R.id.home_out_come)
        // Expense uses the same three-string zero test as income, and it is checked independently.
        // A day with only income shows just the 收入 line.
        if (jdSearchBillBean?.expenditureAmount.toString().equals(
                "0.00"
            ) || jdSearchBillBean?.expenditureAmount.toString().equals(
                "0"
            ) || jdSearchBillBean?.expenditureAmount.toString().equals("0.0")
        ) {
            outCome.visibility = View.GONE
        } else {
            outCome.visibility = View.VISIBLE
            outCome.text = "支出：" + "${jdSearchBillBean?.expenditureAmount}"
        }


    }

    /**
     * The row needs a non-null userAccountBook. The title tolerates null, but the !! before the
     * amount throws NullPointerException if it is absent.
     */
    override fun convert(holder: BaseViewHolder, item: SearchSection) {
        val userAccountBook = item.userAccountBook
        holder.getView<TextView>(R.id.home_item_title).text = userAccountBook?.billName
        val remark = holder.getView<TextView>(R.id.home_item_remark)
        // The remark shows only when it is non-null and non-empty. Both branches set visibility
        // because recycled rows must not keep an earlier remark showing.
        if (userAccountBook?.remarks != null && !userAccountBook.remarks.equals("")) {
            remark.visibility = View.VISIBLE
            remark.text = userAccountBook.remarks
        } else {
            remark.visibility = View.GONE
        }
        val amount = holder.getView<TextView>(R.id.home_item_amount)
        // Only a billTypeName equal to "支出" gets the minus sign. Here billAmount is printed with
        // its own toString and not through BigDecimal, so an expense of 8.0 shows as -8.0.
        if (userAccountBook!!.billTypeName.equals("支出")) {
            amount.text = "-" + userAccountBook.billAmount.toString()
        } else {
            amount.text = userAccountBook.billAmount.toString()
        }
        val icon = holder.getView<ImageView>(R.id.home_item_icon)
        // The icon is chosen by exact match on the bill name. Every branch loads into the same
        // ImageView, and Glide replaces any pending or earlier image on that view when a row is
        // rebound.
        when (userAccountBook.billName) {
            "宠物" -> {
                Glide.with(context).load(R.mipmap.type_pet)
                    .into(icon)
            }
            "餐饮" -> {
                Glide.with(context).load(R.mipmap.type_food)
                    .into(icon)
            }
            "办公" -> {
                Glide.with(context).load(R.mipmap.type_office)
                    .into(icon)
            }
            "服饰" -> {
                Glide.with(context).load(R.mipmap.type_clothes)
                    .into(icon)
            }
            "彩票" -> {
                Glide.with(context).load(R.mipmap.type_lottery)
                    .into(icon)
            }
            "工资" -> {
                Glide.with(context).load(R.mipmap.type_salary)
                    .into(icon)
            }
            "购物" -> {
                Glide.with(context).load(R.mipmap.type_shopping)
                    .into(icon)
            }
            "孩子" -> {
                Glide.with(context).load(R.mipmap.type_child)
                    .into(icon)
            }
            "其他" -> {
                // For 其他, expenses get type_other_out. Every other type, including null, gets
                // type_other_in.
                if (userAccountBook.billTypeName.equals("支出")) {
                    Glide.with(context).load(R.mipmap.type_other_out)
                        .into(icon)
                } else {
                    Glide.with(context).load(R.mipmap.type_other_in)
                        .into(icon)

                }
            }
            "礼金" -> {
                // 礼金 is split by bill type in the same way. Only a 支出 bill shows the outgoing
                // gift-money icon.
                if (userAccountBook.billTypeName.equals("支出")) {
                    Glide.with(context).load(R.mipmap.type_gift_money_out)
                        .into(icon)
                } else {

                    Glide.with(context).load(R.mipmap.type_gift_money_in)
                        .into(icon)
                }
            }
            "兼职" -> {

                Glide.with(context).load(R.mipmap.type_part_time)
                    .into(icon)
            }
            "理财" -> {

                Glide.with(context).load(R.mipmap.type_finance)
                    .into(icon)
            }
            "社交" -> {
                Glide.with(context).load(R.mipmap.type_social)
                    .into(icon)
            }
            "快递" -> {
                Glide.with(context).load(R.mipmap.type_express)
                    .into(icon)
            }
            "居家" -> {
                Glide.with(context).load(R.mipmap.type_home)
                    .into(icon)
            }
            "日用" -> {
                Glide.with(context).load(R.mipmap.type_daily)
                    .into(icon)
            }
            "美容" -> {
                Glide.with(context).load(R.mipmap.type_beauty)
                    .into(icon)
            }
            "汽车" -> {
                Glide.with(context).load(R.mipmap.type_car)
                    .into(icon)
            }
            "亲友" -> {
                Glide.with(context).load(R.mipmap.type_relatives)
                    .into(icon)
            }
            "数码" -> {
                Glide.with(context).load(R.mipmap.type_digital)
                    .into(icon)
            }
            "通讯" -> {
                Glide.with(context).load(R.mipmap.type_communication)
                    .into(icon)
            }
            "维修" -> {
                Glide.with(context).load(R.mipmap.type_repair)
                    .into(icon)
            }
            "书籍" -> {
                Glide.with(context).load(R.mipmap.type_books)
                    .into(icon)
            }
            "住房" -> {
                Glide.with(context).load(R.mipmap.type_housing)
                    .into(icon)
            }
            "交通" -> {
                Glide.with(context).load(R.mipmap.type_traffic)
                    .into(icon)
            }
            "医疗" -> {
                Glide.with(context).load(R.mipmap.type_medical)
                    .into(icon)
            }
            "娱乐" -> {
                Glide.with(context).load(R.mipmap.type_entertainment)
                    .into(icon)
            }
            "学习" -> {
                Glide.with(context).load(R.mipmap.type_study)
                    .into(icon)
            }
            "捐赠" -> {
                Glide.with(context).load(R.mipmap.type_donation)
                    .into(icon)
            }
            "旅行" -> {
                Glide.with(context).load(R.mipmap.type_travel)
                    .into(icon)
            }
            "水果" -> {
                Glide.with(context).load(R.mipmap.type_fruit)
                    .into(icon)
            }
            "烟酒" -> {
                Glide.with(context).load(R.mipmap.type_tobacco)
                    .into(icon)
            }
            "礼物" -> {
                Glide.with(context).load(R.mipmap.type_gift)
                    .into(icon)
            }
            "蔬菜" -> {
                Glide.with(context).load(R.mipmap.type_vegetables)
                    .into(icon)
            }
            "运动" -> {
                Glide.with(context).load(R.mipmap.type_sports)
                    .into(icon)
            }
            "长辈" -> {
                Glide.with(context).load(R.mipmap.type_elders)
                    .into(icon)
            }
            "零食" -> {
                Glide.with(context).load(R.mipmap.type_snacks)
                    .into(icon)
            }
            else -> {
                // Unlisted names and a null billName fall back to type_other_in, so a new category
                // still shows an icon.
                Glide.with(context).load(R.mipmap.type_other_in)
                    .into(icon)
            }
        }
        // Taps on home_item_delete are reported to the adapter's child-click listener along with
        // the row position. The registration runs again on every bind.
        addChildClickViewIds(R.id.home_item_delete)
    }
}
