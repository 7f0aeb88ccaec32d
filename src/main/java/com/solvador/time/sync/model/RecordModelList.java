/*
 * A named list type for RecordModel values, adding no members.
 */
package com.solvador.time.sync.model;

import java.util.ArrayList;

public class RecordModelList extends ArrayList<RecordModel> {
}
