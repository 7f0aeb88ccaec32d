/*
 * A named list type for WayPointModel values, adding no members.
 */
package com.solvador.time.sync.model;

import java.util.ArrayList;

public class WayPointModelList extends ArrayList<WayPointModel> {
}
