/*
 * Converts projects between the Hdt entity and the sync model, recursing into child projects and
 * their time records. Both directions carry title, description, color, hour limits, deleted flag
 * and version. The withSubEntities flag limits a conversion to the project itself, and the shorter
 * overloads always include sub-entities.
 */
package com.solvador.time.sync.model;

import android.graphics.Color;

import com.solvador.time.entities.Hdt;
import com.solvador.time.entities.TimeRecord;
import com.dravavik.commons.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public class ProjectModel {
    /**
     * Filled from the entity's remote id by fromEntity, and written into the entity's prime key by
     * toEntity.
     */
    public Long primeKey;
    public String title;
    public String description;
    public String colorHex;
    public Float maxHours;
    public Float hourlyRate;

    public Long version;
    public boolean isDeleted;

    /**
     * Remote id of the parent project, set only when fromEntity is given a parent.
     */
    public Long parentId;

    public ProjectModelList children = new ProjectModelList();
    public RecordModelList records = new RecordModelList();

    public static Hdt toEntity(ProjectModel project) {
        return toEntity(project, true);
    }

    public static Hdt toEntity(ProjectModel project, boolean withSubEntities) {
        Hdt entity = new Hdt();
        entity.setPrimeKey(project.primeKey);
        entity.setTitle(project.title);
        entity.setDescription(project.description);
        // Color.parseColor throws on a string it cannot read, such as the empty string fromEntity
        // writes for a missing color; the catch then skips setting the color and its darker and
        // contrast variants.
        try {
            entity.setColor(Color.parseColor(project.colorHex));
            if (entity.getColor() != null) {
                entity.setDarkerColor(ColorUtils.shade(entity.getColor()));
                entity.setHighContrastColor(ColorUtils.contrastingTextColor(entity.getColor()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        entity.setMaxHours(project.maxHours);
        entity.setHourlyRate(project.hourlyRate);
        entity._isDeleted = project.isDeleted;
        entity._version = project.version;

        if (withSubEntities) {
            entity.TimeRecords = RecordModel.toTimeRecordList(project.records);
            if (project.children != null && project.children.size() > 0) {
                for (ProjectModel childProject : project.children) {
                    // Children are converted with the one-argument overload, so each level also
                    // brings its own records and children.
                    entity.Children.add(toEntity(childProject));
                }
            }
        }

        return entity;
    }

    public static ProjectModel fromEntity(Hdt hdt, Hdt parent) {
        return fromEntity(hdt, parent, true);
    }

    public static ProjectModel fromEntity(Hdt hdt, Hdt parent, boolean withSubEntities) {
        ProjectModel project = new ProjectModel();

        project.primeKey = hdt.getRemoteId();
        project.title = hdt.getTitle();
        project.description = hdt.getDescription();
        // Writes # plus the lowercase hex of the int, so 0xFF336699 becomes #ff336699, a form
        // parseColor reads back in toEntity.
        project.colorHex = hdt._color == null ? "" : "#" + Integer.toHexString(hdt._color);
        project.maxHours = hdt.getMaxHours();
        project.hourlyRate = hdt.getHourlyRate();

        project.isDeleted = hdt._isDeleted;
        project.version = hdt._version;

        if (parent != null) {
            project.parentId = parent.getRemoteId();
        }

        if (withSubEntities) {
            for (TimeRecord tr : hdt.TimeRecords) {
                RecordModel r = RecordModel.fromTimeRecord(tr);
                // Records get the project's remote id as hdtId, because fromTimeRecord leaves it
                // unset; their way points are not included.
                r.hdtId = project.primeKey;
                project.records.add(r);
            }

            for (Hdt childHdt : hdt.Children) {
                // Passing this hdt as parent sets each child's parentId to this project's remote
                // id.
                ProjectModel child = fromEntity(childHdt, hdt);
                project.children.add(child);
            }
        }

        return project;
    }

    public static List<Hdt> toEntityList(ProjectModelList projectModels) {
        List<Hdt> entities = new ArrayList<Hdt>();
        for (ProjectModel projectModel : projectModels) {
            entities.add(toEntity(projectModel));
        }
        return entities;
    }
}
