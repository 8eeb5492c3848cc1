/*
 * Pairs a group id, 0 by default, with a list of ValueTriplet entries that each constructor
 * creates through ListUtils.newList; getEntries hands out that list itself and setEntries stores
 * the given reference, so edits through either reach the group.
 */
package app.settings;

import java.io.Serializable;
import java.util.List;
import app.util.ListUtils;

public class ParamGroup implements Serializable {

    private Integer groupId;
    private List<ValueTriplet> entries;

    public ParamGroup() {
        this.groupId = Defaults.DEFAULT_ENTRY_SIZE;
        this.entries = ListUtils.newList();
    }

    public ParamGroup(Integer groupId) {
        this.groupId = groupId;
        this.entries = ListUtils.newList();
    }

    public Integer getGroupId() {
        return groupId;
    }

    public List<ValueTriplet> getEntries() {
        return entries;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setEntries(List<ValueTriplet> entries) {
        this.entries = entries;
    }
}
