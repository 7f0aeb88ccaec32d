package com.solvador.time;

/**
 * The data management the free build opens. Its application has backup disabled, so it offers
 * restore, deletion of old data and compaction only.
 */
public class FreeDataManagementActivity extends DataManagementActivity {
}
