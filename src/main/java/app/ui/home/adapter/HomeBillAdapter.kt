/*
 * Binds a sectioned bill list in which each HomeSection is either a day header or a single bill.
 * BaseSectionQuickAdapter chooses item_home_bill_header or item_home_bill for each section and
 * calls convertHeader or convert to match. A header reads the section's dailyBillDetail and shows
 * the date, the week label and that day's income and expense totals, hiding any total that prints
 * as zero. A row reads userAccountBook and shows the bill name, an optional remark, a signed
 * amount and a category icon chosen by the bill name. It also registers the delete button for
 * child clicks.
 */
package app.ui.home.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.accounting.easy.R
import com.cytaria.accounting.easy.ui.home.HomeSection

import java.math.BigDecimal

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.bumptech.glide.Glide

/**
 * Section adapter for the home bill list: one header per day and one row per bill.
 */
class HomeBillAdapter(data: MutableList<HomeSection>) :
    BaseSectionQuickAdapter<HomeSection, BaseViewHolder>(
        R.layout.item_home_bill_header, R.layout.item_home_bill, data
    ) {
    /**
     * A total is hidden only when its string form is exactly "0.00", "0" or "0.0". For example,
     * 0.00 hides the income line, while 35.5 shows it as 收入：35.5. Both branches set visibility, so
     * a recycled header that last showed a total does not keep it visible by mistake.
     */
    override fun convertHeader(helper: BaseViewHolder, item: HomeSection) {

        val dailyBillDetail = item.dailyBillDetail
        // The date and week label come straight from the detail. A null detail passes null to
        // setText, which the TextView shows as empty.
        helper.getView<TextView>(R.id.bill_date).text = dailyBillDetail?.billDate
        helper.getView<TextView>(R.id.bill_week).text = dailyBillDetail?.weekFlag
        val homeInCome = helper.getView<TextView>(R.id.home_in_come)
        if (dailyBillDetail?.incomeAmount.toString().equals("0.00")
            || dailyBillDetail?.incomeAmount.toString().equals(
                "0"
            ) || dailyBillDetail?.incomeAmount.toString().equals("0.0")
        ) {
            homeInCome.visibility = View.GONE
        } else {
            homeInCome.visibility = View.VISIBLE
            // The label is the prefix followed by the amount's own string form, so the number
            // shows as many decimal places as that value prints.
            homeInCome.text = "收入：" + "${dailyBillDetail?.incomeAmount}"
        }
        val outCome = helper.getView<TextView>(R.id.home_out_come)
        // Expense follows the same three-string zero rule as income, and it is checked separately.
        // A day with only spending shows just the 支出 line.
        if (dailyBillDetail?.expenditureAmount.toString().equals(
                "0.00"
            ) || dailyBillDetail?.expenditureAmount.toString().equals(
                "0"
            ) || dailyBillDetail?.expenditureAmount.toString().equals("0.0")
        ) {
            outCome.visibility = View.GONE
        } else {
            outCome.visibility = View.VISIBLE
            outCome.text = "支出：" + "${dailyBillDetail?.expenditureAmount}"
        }


    }

    /**
     * This needs item.userAccountBook to be non-null. The title line below tolerates null, but the
     * !! on the amount step throws NullPointerException if it is missing.
     */
    override fun convert(holder: BaseViewHolder, item: HomeSection) {
        val userAccountBook = item.userAccountBook
        holder.getView<TextView>(R.id.home_item_title).text = userAccountBook?.billName
        val remark = holder.getView<TextView>(R.id.home_item_remark)
        // The remark is shown only when it is non-null and non-empty. A remark made only of spaces
        // still counts as present and is shown. Both branches set visibility because row views are
        // reused.
        if (userAccountBook?.remarks != null && !userAccountBook.remarks.equals("")) {
            remark.visibility = View.VISIBLE
            remark.text = userAccountBook.remarks
        } else {
            remark.visibility = View.GONE
        }
        val amount = holder.getView<TextView>(R.id.home_item_amount)
        // The sign depends only on billTypeName equalling "支出" exactly. Any other type name,
        // including null, prints the amount without a sign.
        if (userAccountBook!!.billTypeName.equals("支出")) {
            // The amount's string form is parsed into a BigDecimal and printed back. For example,
            // an expense of 12.5 shows as -12.5. A string that is not a valid number makes the
            // BigDecimal constructor throw NumberFormatException.
            amount.text = "-" + BigDecimal(userAccountBook.billAmount.toString())
        } else {
            amount.text = BigDecimal(userAccountBook.billAmount.toString()).toString()
        }
        val icon = holder.getView<ImageView>(R.id.home_item_icon)
        // The icon is picked by exact match on the bill name. Each branch loads into the same
        // ImageView, and Glide replaces any earlier request on that view, so a recycled row never
        // keeps the previous bill's icon.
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
                // 其他 is the one name besides 礼金 whose icon also depends on the bill type. Expenses
                // get type_other_out, and everything else gets type_other_in.
                if (userAccountBook.billTypeName.equals("支出")) {
                    Glide.with(context).load(R.mipmap.type_other_out)
                        .into(icon)
                } else {
                    Glide.with(context).load(R.mipmap.type_other_in)
                        .into(icon)

                }
            }
            "礼金" -> {
                // 礼金 is split by type like 其他. Only a 支出 bill gets the outgoing gift-money icon.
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
                // Any unlisted name, including a null billName, falls back to type_other_in. This
                // is the same icon as a non-expense 其他.
                Glide.with(context).load(R.mipmap.type_other_in)
                    .into(icon)
            }
        }
        // Taps on home_item_delete reach the adapter's child-click listener along with the row
        // position. The id is registered again on every bind.
        addChildClickViewIds(R.id.home_item_delete)
    }
}
