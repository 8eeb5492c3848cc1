/*
 * Saves the current profile under the name typed into the shared rename layout, prefilled with the
 * profile name. When productInfo.getStartTime() is set it is used as an entity id, and that
 * entity's name and serialized parameters are updated. Otherwise a new ProjectEntity is inserted
 * with a derived type, max current, GTIN, name and product id. Either way NFCManagerActivity is
 * then started as the root of a fresh task.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.EntityQuery;
import app.nfc.util.NfcUtils;
import base.BaseActivity;
import app.device.DaliDeviceType;
import app.settings.ProfileSettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvomex.dalinfctool.R;
import com.valvomex.dalinfctool.manager.DaoManager;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntity;

import java.util.Objects;
import java.util.Optional;

public class NFCSaveConfigActivity extends BaseActivity{

    private ProfileSettings productInfo;

    private EntityQuery<ProjectEntity> entityDao;

    private void initDao(){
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
        productInfo = (ProfileSettings)getIntent().getSerializableExtra("ProductInfoDTO");
        initViews();

        backButton.setOnClickListener(v -> onBackClicked(v));
        saveButton.setOnClickListener(v -> onSaveClicked(v));
        // Without a profile name the field is explicitly cleared instead of keeping the layout
        // default.
        if(productInfo != null && productInfo.getProfileName() != null){
            nameInput.setText(productInfo.getProfileName());
        }else{
            nameInput.setText("");
        }

        initDao();
    }

    private void initViews() {
        TextView titleView = findViewById(R.id.tvTitle);
        String titleValue = getString(R.string.str_title_save_config);
        titleView.setText(titleValue);

        saveButton = findViewById(R.id.btSaveConfig);
        nameInput = findViewById(R.id.tvInputValue);
        backButton = findViewById(R.id.ivBack);
    }

    private void saveConfig() {
        String parameter = NfcUtils.serializeConfig(productInfo);

        // A non-null startTime selects the update path. If no entity matches it, nothing is
        // written, yet the navigation below still happens.
        if (Objects.nonNull(productInfo.getStartTime())) {
            ProjectEntity entity = entityDao.findById(productInfo.getStartTime());
            if (Objects.nonNull(entity)) {
                entity.setProjectName(this.nameInput.getText().toString());
                entity.setParameter(parameter);
                entityDao.update(entity);
            }
        } else {
            ProjectEntity entity = new ProjectEntity();

            // Same fallback as for a new project on the rename screen: device-type label, then
            // profile code, then profile name.
            entity.setProjectType(productInfo.getDepth() != null ?
                    DaliDeviceType.fromCode(productInfo.getDepth()).getLabel() :
                    Optional.ofNullable(productInfo.getProfileCode())
                            .orElse(productInfo.getProfileName()));
            entity.setMaxCurrent(productInfo.getGainBoost());
            entity.setGTINCode(productInfo.getEndTime());
            // The new project's name is the one in the input field, prefilled with the profile name.
            entity.setProjectName(this.nameInput.getText().toString());
            entity.setProductId(productInfo.getDepth());

            entity.setParameter(parameter);
            entityDao.insert(entity);
        }

        Intent intent = new Intent();
        // CLEAR_TASK together with NEW_TASK removes every activity in the task, including this
        // one, so NFCManagerActivity becomes the only screen and back does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(this, NFCManagerActivity.class);
        startActivity(intent);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSaveClicked(View view) {
        // This screen has no blank-name check, so the field's text is stored exactly as typed.
        saveConfig();
    }
}
