/*
 * Shows a list of supply-list retailers in a RecyclerView, one retailer_view row each. Rows
 * forward taps to a single shared click listener. loadRetailers replaces the list and redraws
 * every row.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.viewholder.RetailerViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class RetailerAdapter extends SiaRecyclerViewAdapterBase<RetailerViewHolder>{

	@RootContext
	protected Context context;

	private List<SupplyListAffiliate> retailers;
	/**
	 * Handed to every row at bind time. It stays null until setClickListener is called.
	 */
	private IClickListener<SupplyListAffiliate> clickListener;

	public RetailerAdapter(){
		retailers = new ArrayList<>();
	}

	public void setClickListener(IClickListener<SupplyListAffiliate> clickListener){
		this.clickListener = clickListener;
	}

	@UiThread
	public void loadRetailers(List<SupplyListAffiliate> affiliateList){
		// Copies into the adapter's own list, so later changes to the caller's list do not reach
		// the rows; affiliateList must not be null.
		retailers.clear();
		retailers.addAll(affiliateList);
		// A full redraw, with no per-item change animation.
		this.notifyDataSetChanged();
	}

	@Override
	public RetailerViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View v = LayoutInflater.from(context).inflate(R.layout.retailer_view, parent, false);
		return new RetailerViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RetailerViewHolder holder, int index){
		// Rows bound before setClickListener keep the listener they were given until they are
		// rebound.
		holder.bind(retailers.get(index), this.clickListener);
	}

	@Override
	public int getItemCount(){
		return retailers.size();
	}
}
