package com.motorola.motosync.service;

import com.motorola.motosync.service.GalEntry;

/** Receives the entries a GAL search started through IEasService.GAL() found. */
interface IGalSearchResult {
    void OnGalResult(boolean success, in List<GalEntry> result, int start, int end, int total);
}
