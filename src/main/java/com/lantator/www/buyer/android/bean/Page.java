/*
 * Generic holder for one page of results: the current page's items of type T, with page number,
 * total pages and total records. All fields are boxed and may be null.
 */
package com.lantator.www.buyer.android.bean;

import java.util.List;

/**
 * 分页数据
 */
public class Page<T> extends BaseModel {

    private Integer pageNum; // 当前页
    private Integer totalPages; // 总页数
    private Long totalRecords; // 总记录数
    private List<T> list; // 当前页数据

    public Integer getPageNum() {
        return pageNum;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public Long getTotalRecords() {
        return totalRecords;
    }

    public List<T> getList() {
        return list;
    }
}
