/*
 * Shows a name field and either stores a new ProjectEntity or renames an existing one, depending
 * on the "PageType" extra. The field is prefilled from the "ProjectName" extra, or else from the
 * profile name. A blank name is rejected. Saving a new project serializes the whole config and
 * returns the new entity's id as "SaveEntityId". A rename looks up the entity by
 * productInfo.getStartTime() and changes only its name. Both paths set RESULT_OK, show a success
 * toast and finish.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.EntityQuery;
import app.nfc.util.NfcUtils;
import base.BaseActivity;
import app.device.ColorTempTable;
import app.device.DaliDeviceType;
import app.settings.ProfileSettings;
import app.nfc.util.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvomex.dalinfctool.R;
import com.valvomex.dalinfctool.manager.DaoManager;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntity;

import java.util.Optional;

public class NFCRenameProjectActivity extends BaseActivity {
    private ProfileSettings productInfo;
    private String projectName;

    /**
     * Only ALT_MODE_ONE selects the rename path; ALT_DEFAULT_MODE and any other value take the
     * save-new path.
     */
    private int pageType = ColorTempTable.ALT_DEFAULT_MODE;

    private EntityQuery<ProjectEntity> entityDao;

    private void initDao() {
        entityDao = new EntityQuery<>(ProjectEntity.class,
                DaoManager.getInstance().getDaoSession().getProjectEntityDao());
    }

    private ImageView backButton;
    private EditText nameInput;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_rename);

        Intent intent = getIntent();
        // productInfo is null when the extra is missing; the prefill below checks for that.
        productInfo = (ProfileSettings) intent.getSerializableExtra("ProductInfoDTO");
        pageType = intent.getIntExtra("PageType", ColorTempTable.ALT_DEFAULT_MODE);
        projectName = intent.getStringExtra("ProjectName");

        initViews();
        initDao();

        backButton.setOnClickListener(v -> onBackClicked(v));
        saveButton.setOnClickListener(v -> onSaveClicked(v));

        // A passed project name takes precedence over the profile name. If neither is available,
        // the field keeps its layout default.
        if (projectName != null) {
            nameInput.setText(projectName);
        } else if (productInfo != null) {
            nameInput.setText(productInfo.getProfileName());
        }
    }

    private void initViews() {
        TextView titleView = findViewById(R.id.tvTitle);
        isNewProjectPage();
        titleView.setText(R.string.str_title_save_config);

        saveButton = findViewById(R.id.btSaveConfig);
        nameInput = findViewById(R.id.tvInputValue);
        backButton = findViewById(R.id.ivBack);
    }

    private boolean isNewProjectPage() {
        return pageType == ColorTempTable.ALT_DEFAULT_MODE;
    }

    private boolean isRenamePage() {
        return pageType == ColorTempTable.ALT_MODE_ONE;
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSaveClicked(View view) {
        String projectName = nameInput.getText().toString();
        // A blank name only shows a toast; nothing is saved and the screen stays open.
        if (StringUtils.isBlank(projectName)) {
            Toast.makeText(getApplicationContext(), R.string.save_name_empty, Toast.LENGTH_SHORT).show();
        } else {
            NfcUtils.hideKeyboard(getApplicationContext(), nameInput);
            if (isRenamePage()) {
                updateExistingProject();
            } else {
                saveNewProject();  // 默认情况：保存到数据库
            }
        }
    }

    /**
     * 保存数据库项目
     */
    private void saveNewProject() {
        String parameter = NfcUtils.serializeConfig(productInfo); // 1.0获取读取数据
        ProjectEntity entity = new ProjectEntity();
        // The project type is the device-type label when a device code exists. Otherwise it is the
        // profile code, and if that is also null, the profile name. For example, a null depth with
        // a null profileCode stores the profile name.
        entity.setProjectType(productInfo.getDepth() != null ?
                DaliDeviceType.fromCode(productInfo.getDepth()).getLabel() :
                Optional.ofNullable(productInfo.getProfileCode())
                        .orElse(productInfo.getProfileName()));  // 2.0设置设备类型
        entity.setMaxCurrent(productInfo.getGainBoost()); // 3.0 设置最大电流
        entity.setGTINCode(productInfo.getEndTime()); // 4.0设置GTIN编码
        entity.setProjectName(this.nameInput.getText().toString()); // 5.0设置设备名称
        entity.setProductId(productInfo.getDepth()); // productId
        entity.setParameter(parameter);
        // The entity id is read only after the insert, for the result extra.
        entityDao.insert(entity);

        // 读取返回
        Intent result = new Intent();
        result.putExtra("SaveEntityId", entity.getId());
        setResult(RESULT_OK, result);

        Toast.makeText(getApplicationContext(), R.string.save_success_msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 修改项目名称
     */
    private void updateExistingProject() {
        // 按保存的实体 id 查询实体
        ProjectEntity entity = entityDao.findById(productInfo.getStartTime());
        // If no entity has that id, nothing is changed, but the result is still RESULT_OK and the
        // success toast still shows.
        if (entity != null) {
            entity.setProjectName(this.nameInput.getText().toString());
            entityDao.update(entity);
        }
        setResult(RESULT_OK, new Intent());
        Toast.makeText(getApplicationContext(), R.string.save_success_msg, Toast.LENGTH_SHORT).show();
        finish();
    }
}
