/*
 * Shows campaign entries in a RecyclerView. Each row is inflated from one layout and shows three
 * values: the campaign name, a term string built from the start and end timestamps, and the entry
 * timestamp. All rows come from dataSet, which three methods change: refresh swaps in the caller's
 * list object, addAll appends to whichever list is current, and clear empties it. Each of the
 * three then redraws every row.
 */
package jp.co.solnevan.android.ponparemall.activity.mypage.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import jp.co.solnevan.android.ponparemall.R
import jp.co.solnevan.android.ponparemall.network.advertise.response.CampaignEntryListResponse

class CampaignEntryHistoryAdapter(val mContext: Context) : RecyclerView.Adapter<CampaignEntryHistoryAdapter.CampaignEntryHistoryViewHolder>() {

    private var dataSet: MutableList<CampaignEntryListResponse.CampaignEntryInfo> = mutableListOf()

    class CampaignEntryHistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val campaignName = view.findViewById<TextView>(R.id.label_campaign_name)
        val campaignTerm = view.findViewById<AppCompatTextView>(R.id.label_campaign_term)
        val entryTimeStamp = view.findViewById<AppCompatTextView>(R.id.label_campaign_entry_timestamp)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CampaignEntryHistoryViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.adapter_campaign_entry_history, parent, false)
        return CampaignEntryHistoryViewHolder(view)
    }

    override fun getItemCount(): Int = dataSet.size

    override fun onBindViewHolder(holder: CampaignEntryHistoryViewHolder, position: Int) {
        val entryInfo = dataSet[position]

        holder.campaignName.text = entryInfo.campaignName
        // The start timestamp fills the resource's first argument and the end timestamp its
        // second. Both are passed exactly as the response holds them.
        holder.campaignTerm.text = mContext.resources.getString(R.string.label_campaign_entry_history_text_term, entryInfo.campaignStartTs, entryInfo.campaignEndTs)
        holder.entryTimeStamp.text = entryInfo.entryTs
    }

    fun refresh(infoList: MutableList<CampaignEntryListResponse.CampaignEntryInfo>?) {
        infoList?.let {
            // This keeps the caller's list object rather than a copy, so later addAll or clear
            // calls change that same list. A null argument leaves the current rows as they are.
            dataSet = it
            notifyDataSetChanged()
        }
    }

    fun addAll(infoList: MutableList<CampaignEntryListResponse.CampaignEntryInfo>?) {
        infoList?.let {
            // A null argument is ignored. Otherwise the new entries go after the existing ones,
            // for example 20 rows plus 10 gives 30.
            dataSet.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun clear() {
        dataSet.clear()
        notifyDataSetChanged()
    }

}
