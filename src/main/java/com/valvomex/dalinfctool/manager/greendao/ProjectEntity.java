/*
 * Holds one PROJECT_ENTITY row as plain mutable fields. ProjectEntityDao reads the getters when
 * binding insert or update statements, and fills an instance from a cursor through the full
 * constructor or the setters. Every field is a boxed type, so null stands for a SQL NULL column,
 * and a null id marks an entity not yet inserted.
 */
package com.valvomex.dalinfctool.manager.greendao;

/**
 * <管理器的实体数据库>
 *
 */
public class ProjectEntity  {
    private Long id;
    private String projectName;
    private String projectType;
    private Integer productId;
    private Long GTINCode;
    private Integer maxCurrent;
    private String parameter;
    /**
     * Argument order matches the column order 0 to 6 that readEntity passes in, so reordering here
     * means reordering there.
     */
    public ProjectEntity(Long id, String projectName, String projectType,
            Integer productId, Long GTINCode, Integer maxCurrent,
            String parameter) {
        this.id = id;
        this.projectName = projectName;
        this.projectType = projectType;
        this.productId = productId;
        this.GTINCode = GTINCode;
        this.maxCurrent = maxCurrent;
        this.parameter = parameter;
    }
    public ProjectEntity() {
    }
    public Long getGTINCode() {
        return this.GTINCode;
    }
    public Long getId() {
        return this.id;
    }
    public Integer getMaxCurrent() {
        return this.maxCurrent;
    }
    public String getParameter() {
        return this.parameter;
    }
    public Integer getProductId() {
        return this.productId;
    }
    public String getProjectName() {
        return this.projectName;
    }
    public String getProjectType() {
        return this.projectType;
    }
    public void setGTINCode(Long GTINCode) {
        this.GTINCode = GTINCode;
    }
    /**
     * Insert calls this with the new SQLite row ID, which is how a new entity gains its key.
     */
    public void setId(Long id) {
        this.id = id;
    }
    public void setMaxCurrent(Integer maxCurrent) {
        this.maxCurrent = maxCurrent;
    }
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
    public void setProductId(Integer productId) {
        this.productId = productId;
    }
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }
    public void setProjectType(String projectType) {
        this.projectType = projectType;
    }



}
