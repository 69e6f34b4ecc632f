/*
 * Paging details read from a server JSON object: current page, page count, total, page size and a
 * hasMore flag.
 */
package com.soltetec.im.moments.Entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页信息
 */
public class PageInfo implements Serializable {
	private static final long serialVersionUID = 146435615132L;
	public int currentPage;
	public int totalPage;
	public int totalCount;
	public int pageSize;
	public int hasMore;
	public PageInfo() {
		super();

	}

	public PageInfo(JSONObject jo) {
		super();

		// page, pageCount and total are required; a missing one throws, is printed and leaves
		// later fields at 0. count wins over pageSize.
		try {

			this.currentPage = jo.getInt("page");
			this.totalPage = jo.getInt("pageCount");
			this.totalCount = jo.getInt("total");

			if (!jo.isNull("count")) {
				this.pageSize = jo.getInt("count");
			} else if (!jo.isNull("pageSize")) {
				this.pageSize = jo.getInt("pageSize");
			}

			if (!jo.isNull("hasMore")) {
				this.hasMore = jo.getInt("hasMore");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
