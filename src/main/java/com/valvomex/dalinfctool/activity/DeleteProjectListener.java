/*
 * Removes one saved project when the user confirms the delete dialog. It deletes the row through
 * the manager screen's query, and only if that succeeds does it drop the entity from the adapter
 * list and redraw the list. When no project is left, it shows the empty page. A null entity or a
 * failed delete leaves the screen unchanged.
 */
package com.valvomex.dalinfctool.activity;

import android.view.View;

import com.valvomex.dalinfctool.manager.greendao.ProjectEntity;

import java.util.Objects;

class DeleteProjectListener implements View.OnClickListener {

    final NFCManagerActivity activity;

    final ProjectEntity entity;

    DeleteProjectListener(NFCManagerActivity activity, ProjectEntity entity) {
        this.activity = activity;
        this.entity = entity;
    }

    @Override
    public void onClick(View v) {
        if (Objects.nonNull(entity) && NFCManagerActivity.getProjectQuery(activity).delete(entity)) {
            NFCManagerActivity.getProjectAdapter(activity).getList().remove(entity);
            NFCManagerActivity.getProjectAdapter(activity).notifyDataSetChanged();
            if (NFCManagerActivity.getProjectAdapter(activity).getList().size() == 0) {
                NFCManagerActivity.showEmptyView(activity, true);
            }
        }
    }
}
