package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the project list: name and type, and the rename, details, QR code and delete actions.
 * Each action view carries its row position as tag and goes to the listener given.
 */
public class ProjectListAdapter extends BaseAdapter {

    private final Context context;
    private final View.OnClickListener actionListener;
    private List<ProjectEntity> list;

    public ProjectListAdapter(Context context, List<ProjectEntity> list, View.OnClickListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;
        setList(list);
    }

    /**
     * Keeps the list itself (null counts as empty) and redraws the rows.
     */
    public void setList(List<ProjectEntity> list) {
        this.list = list == null ? new ArrayList<>() : list;
        notifyDataSetChanged();
    }

    public List<ProjectEntity> getList() {
        return list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProjectEntity getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.nfc_project_item, parent, false);
        ProjectEntity project = getItem(position);
        ((TextView) row.findViewById(R.id.tvProjectName)).setText(project.getProjectName());
        ((TextView) row.findViewById(R.id.tvProjectType)).setText(project.getProjectType());
        for (int id : new int[]{R.id.tvRename, R.id.tvDetails, R.id.tvQRCode, R.id.tvDelete}) {
            View action = row.findViewById(id);
            action.setTag(position);
            action.setOnClickListener(actionListener);
        }
        return row;
    }
}
