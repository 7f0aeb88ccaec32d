/*
 * A named list type for ImageModel values, adding no members.
 */
package com.solvador.time.sync.model;

import java.util.ArrayList;

public class ImageModelList extends ArrayList<ImageModel> {
}
