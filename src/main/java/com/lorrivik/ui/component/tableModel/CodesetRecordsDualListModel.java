/*
 * Dual-list model that holds a list of codeset records together with the attribute descriptors
 * that go with them. Its size is the number of records, read from the current list at each call.
 * Both lists are stored as given and can be replaced through the setters, so later changes the
 * caller makes to those lists show up here.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.list.DefaultDualListModel;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.List;

public class CodesetRecordsDualListModel extends DefaultDualListModel{

    private List<CodesetRecord> codesetRecords;
    private List<CodesetRecordAttribute> attributes;

    public CodesetRecordsDualListModel(List<CodesetRecord> codesetRecords, List<CodesetRecordAttribute> attributes) {
        this.codesetRecords = codesetRecords;
        this.attributes = attributes;
    }

    @Override
    public Object getElementAt(int index) {
        return "test";
    }

    @Override
    public Object get(int index){
        return "test2";
    }

    @Override
    public int getSize() {
        // Because the size is read on each call, replacing the records through setCodesetRecords
        // changes the reported size immediately.
        return codesetRecords.size();
    }

    public List<CodesetRecord> getCodesetRecords() {
        return codesetRecords;
    }

    public List<CodesetRecordAttribute> getAttributes() {
        return attributes;
    }

    public void setCodesetRecords(List<CodesetRecord> codesetRecords) {
        this.codesetRecords = codesetRecords;
    }

    public void setAttributes(List<CodesetRecordAttribute> attributes) {
        this.attributes = attributes;
    }
}
