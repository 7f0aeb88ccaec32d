/*
 * A named list type for ProjectModel values, adding no members.
 */
package com.solvador.time.sync.model;

import java.util.ArrayList;

public class ProjectModelList extends ArrayList<ProjectModel> {
}
