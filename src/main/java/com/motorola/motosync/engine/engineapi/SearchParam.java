/*
 * Request for a global address search, holding the query text and the result range, both fixed at
 * construction and read back through getters.
 */
package com.motorola.motosync.engine.engineapi;

import com.motorola.motosync.engine.sessionmgr.EAS_SESSION_STATUS.EAS_SESSION_TYPE;

public class SearchParam extends EasSessionParam {
    // Search query
    private String mQuery;
    // Range of results to be returned
    private int mRange;

    public SearchParam(String query, int range) {
        super();
        m_reason = EAS_SESSION_TYPE.EAS_SESSION_GLOBAL_ADDRESS_SEARCH;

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
