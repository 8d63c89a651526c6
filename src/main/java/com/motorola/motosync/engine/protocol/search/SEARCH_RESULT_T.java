/*
 * Status codes used by the search handlers, where 1 means success and any other value marks a
 * failure.
 */
package com.motorola.motosync.engine.protocol.search;

interface SEARCH_RESULT_T {
	static final int FAIL_UNKOWN = 99;
	static final int SEARCH_SUCCESS = 1;
	static final int FAIL_INVALID_REQUEST = 2;
	static final int FAIL_UNSPECIFIED_ERROR = 3;
}
