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
        2131427445, 2131427444, data
    ) {
    /**
     * Binds the day header. A null jDSearchBillBean leaves date and week blank; the amount checks
     * below then see the string "null", which matches none of the zero forms, so both income and
     * expenditure show with "null" after the label.
     */
    override fun convertHeader(helper: BaseViewHolder, item: SearchSection) {

        val jdSearchBillBean = item.jDSearchBillBean
        helper.getView<TextView>(R.id.bill_date).text = jdSearchBillBean?.billDate
        helper.getView<TextView>(R.id.bill_week).text = jdSearchBillBean?.weekFlag
        val homeInCome = helper.getView<TextView>(R.id.home_in_come)
        // The total is hidden only when its string form is exactly "0.00", "0" or "0.0". Any other
        // spelling of zero, such as "0.000" or "-0.00", still shows, and the text is not parsed as
        // a number.
        if (jdSearchBillBean?.incomeAmount.toString().equals("0.00")
            || jdSearchBillBean?.incomeAmount.toString().equals(
                "0"
            ) || jdSearchBillBean?.incomeAmount.toString().equals("0.0")
        ) {
            // Both branches set visibility because holders are reused; a header recycled from a
            // day with income would otherwise keep its old visible total.
            homeInCome.visibility = View.GONE
        } else {
            homeInCome.visibility = View.VISIBLE
            // Prints the amount as its own string form, unrounded: 12.5 shows as "收入：12.5", not
            // "12.50".
            homeInCome.text = "收入：" + "${jdSearchBillBean?.incomeAmount}"
        }
        val outCome = helper.getView<TextView>(R.id.home_out_come)
        if (jdSearchBillBean?.expenditureAmount.toString().equals(
                "0.00"
            ) || jdSearchBillBean?.expenditureAmount.toString().equals(
                "0"
            ) || jdSearchBillBean?.expenditureAmount.toString().equals("0.0")
        ) {
            // GONE rather than INVISIBLE so a day with only income closes the gap left by the
            // missing expenditure.
            outCome.visibility = View.GONE
        } else {
            outCome.visibility = View.VISIBLE
            outCome.text = "支出：" + "${jdSearchBillBean?.expenditureAmount}"
        }


    }

    /**
     * Binds one bill row. userAccountBook may be null for the title and remark, but the amount
     * step below asserts non-null and throws on a row without a book.
     */
    override fun convert(holder: BaseViewHolder, item: SearchSection) {
        val userAccountBook = item.userAccountBook
        holder.getView<TextView>(R.id.home_item_title).text = userAccountBook?.billName
        val remark = holder.getView<TextView>(R.id.home_item_remark)
        // An empty remark is treated like a missing one, so the row collapses rather than showing
        // a blank line. Visibility is reset in both branches for recycled holders.
        if (userAccountBook?.remarks != null && !userAccountBook.remarks.equals("")) {
            remark.visibility = View.VISIBLE
            remark.text = userAccountBook.remarks
        } else {
            remark.visibility = View.GONE
        }
        val amount = holder.getView<TextView>(R.id.home_item_amount)
        // Only a type name of exactly "支出" gets a minus sign; every other type, including null,
        // shows the amount unsigned. Example: 25.0 shows as "-25.0".
        if (userAccountBook!!.billTypeName.equals("支出")) {
            amount.text = "-" + userAccountBook.billAmount.toString()
        } else {
            amount.text = userAccountBook.billAmount.toString()
        }
        val icon = holder.getView<ImageView>(R.id.home_item_icon)
        // The icon is chosen by exact match on billName, so a renamed or new category falls to the
        // else branch. Each branch loads into the same view, replacing whatever a recycled holder
        // showed.
        when (userAccountBook.billName) {
            "宠物" -> {
                Glide.with(context).load(2131492892)
                    .into(icon)
            }
            "餐饮" -> {
                Glide.with(context).load(2131492894)
                    .into(icon)
            }
            "办公" -> {
                Glide.with(context).load(2131492884)
                    .into(icon)
            }
            "服饰" -> {
                Glide.with(context).load(2131492901)
                    .into(icon)
            }
            "彩票" -> {
                Glide.with(context).load(2131492890)
                    .into(icon)
            }
            "工资" -> {
                Glide.with(context).load(2131492905)
                    .into(icon)
            }
            "购物" -> {
                Glide.with(context).load(2131492903)
                    .into(icon)
            }
            "孩子" -> {
                Glide.with(context).load(2131492913)
                    .into(icon)
            }
            "其他" -> {
                // "其他" has separate icons for expenditure and for any other type; the
                // non-expenditure icon is the same one the else branch uses.
                if (userAccountBook.billTypeName.equals("支出")) {
                    Glide.with(context).load(2131492898)
                        .into(icon)
                } else {
                    Glide.with(context).load(2131492917)
                        .into(icon)

                }
            }
            "礼金" -> {
                // "礼金" also picks its icon by whether the bill is expenditure.
                if (userAccountBook.billTypeName.equals("支出")) {
                    Glide.with(context).load(2131492896)
                        .into(icon)
                } else {

                    Glide.with(context).load(2131492915)
                        .into(icon)
                }
            }
            "兼职" -> {

                Glide.with(context).load(2131492920)
                    .into(icon)
            }
            "理财" -> {

                Glide.with(context).load(2131492930)
                    .into(icon)
            }
            "社交" -> {
                Glide.with(context).load(2131492978)
                    .into(icon)
            }
            "快递" -> {
                Glide.with(context).load(2131492928)
                    .into(icon)
            }
            "居家" -> {
                Glide.with(context).load(2131492922)
                    .into(icon)
            }
            "日用" -> {
                Glide.with(context).load(2131492963)
                    .into(icon)
            }
            "美容" -> {
                Glide.with(context).load(2131492947)
                    .into(icon)
            }
            "汽车" -> {
                Glide.with(context).load(2131492959)
                    .into(icon)
            }
            "亲友" -> {
                Glide.with(context).load(2131492961)
                    .into(icon)
            }
            "数码" -> {
                Glide.with(context).load(2131492980)
                    .into(icon)
            }
            "通讯" -> {
                Glide.with(context).load(2131492982)
                    .into(icon)
            }
            "维修" -> {
                Glide.with(context).load(2131492986)
                    .into(icon)
            }
            "书籍" -> {
                Glide.with(context).load(2131492976)
                    .into(icon)
            }
            "住房" -> {
                Glide.with(context).load(2131493001)
                    .into(icon)
            }
            "交通" -> {
                Glide.with(context).load(2131492924)
                    .into(icon)
            }
            "医疗" -> {
                Glide.with(context).load(2131492993)
                    .into(icon)
            }
            "娱乐" -> {
                Glide.with(context).load(2131492997)
                    .into(icon)
            }
            "学习" -> {
                Glide.with(context).load(2131492988)
                    .into(icon)
            }
            "捐赠" -> {
                Glide.with(context).load(2131492926)
                    .into(icon)
            }
            "旅行" -> {
                Glide.with(context).load(2131492939)
                    .into(icon)
            }
            "水果" -> {
                Glide.with(context).load(2131492972)
                    .into(icon)
            }
            "烟酒" -> {
                Glide.with(context).load(2131492995)
                    .into(icon)
            }
            "礼物" -> {
                Glide.with(context).load(2131492937)
                    .into(icon)
            }
            "蔬菜" -> {
                Glide.with(context).load(2131492966)
                    .into(icon)
            }
            "运动" -> {
                Glide.with(context).load(2131492991)
                    .into(icon)
            }
            "长辈" -> {
                Glide.with(context).load(2131492999)
                    .into(icon)
            }
            "零食" -> {
                Glide.with(context).load(2131492935)
                    .into(icon)
            }
            else -> {
                // Unmatched and null names share this default icon, so the view never keeps a
                // stale image from a recycled row.
                Glide.with(context).load(2131492917)
                    .into(icon)
            }
        }
        // Registers the delete button for child clicks on each bind so the click listener attached
        // to this adapter receives taps on it.
        addChildClickViewIds(R.id.home_item_delete)
    }
}
