package com.motorola.motosync.engine.engineapi;

public class SearchParam extends EasSessionParam {
    // Search query
    private String mQuery;
    // Range of results to be returned
    private int mRange;

    public SearchParam(String query, int range) {
        super();
        m_reason = 16;

        mQuery = query;
        mRange = range;
    }

    public String getMQuery() {
        return mQuery;
    }

    public int getMRange() {
        return mRange;
    }

}
