package com.lorrivik.model.scatterplot;

/**
 * Class for storing the information connected to a group.
 */
public class GroupDictionaryItem extends DictionaryItem {
    /**
     * Stays null until setGroupType is called.
     */
    private GroupType groupType;

    /**
     * Starts with no labels, so getName() returns null until a name is set.
     */
    public GroupDictionaryItem(final Long id) {
        super(id);
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(final GroupType groupType) {
        this.groupType = groupType;
    }
}
