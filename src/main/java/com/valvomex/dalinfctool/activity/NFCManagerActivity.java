/*
 * Lists saved DALI configuration projects from the greenDAO store and is the hub for creating,
 * importing, editing, renaming, sharing as a QR code and deleting them. onCreate builds the query
 * before binding views and then loads the list. Each follow-up screen is started for a result, and
 * any OK result other than a scan (1003) reloads the list from the store. Scanned QR text is
 * decoded into settings and opened in the parameter screen under 1004. Deletes are confirmed in a
 * dialog whose listener reaches back through the package-level static accessors below.
 */
package com.valvomex.dalinfctool.activity;

import app.nfc.util.AppLog;
import app.nfc.util.DaliConfigCodec;
import app.nfc.util.EntityQuery;
import app.nfc.util.NfcUtils;
import app.device.ColorTempTable;
import app.settings.ProfileSettings;
import app.settings.Settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvomex.dalinfctool.R;
import com.valvomex.dalinfctool.manager.DaoManager;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntity;
import com.valvomex.dalinfctool.manager.greendao.ProjectEntityDao;
import com.yzq.zxinglibrary.android.CaptureActivity;

import scan.ScanConfig;

import java.util.List;
import java.util.Objects;

import com.google.gson.Gson;

import app.permission.PermissionRequester;

import base.BaseActivity;

import adapter.ProjectListAdapter;

import dialog.ConfirmDialog;
import dialog.DialogHelper;

public class NFCManagerActivity extends BaseActivity {

    public static final String TAG = "NFCManagerActivity";

    private Button addProjectButton;

    private RelativeLayout emptyPageLayout;

    private TextView menuText;

    private ImageView backButton;

    private ListView projectListView;

    private ProjectListAdapter projectAdapter;

    /**
     * Pop-up menu offering either a default new configuration or an import by QR scan.
     */
    private final DialogHelper importDialog = new DialogHelper();

    /**
     * Confirmation dialog reused for every delete.
     */
    private final ConfirmDialog confirmDialog = new ConfirmDialog();

    private EntityQuery<ProjectEntity> projectQuery;

    /**
     * Handles the per-row buttons (rename, details, QR code, delete); each button's tag carries
     * the row position.
     */
    private final View.OnClickListener itemActionListener = this::onItemMenuClick;

    private final View.OnClickListener menuClickListener = this::onAddMenuClick;

    private void onMoreMenuClick(View v) {
        importDialog.showAddMenu(this, menuClickListener);
    }

    /**
     * Tapping a row opens the same parameter screen as the details button.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ProjectEntity projectDTO = (ProjectEntity) projectListView.getAdapter().getItem(position);
        if (Objects.nonNull(projectDTO)) {
            openParameterSet(projectDTO);
        }
    }

    /**
     * Both states hide the add button and show the top-right menu text, so once the list has
     * loaded, new projects are added through the menu.
     */
    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            emptyPageLayout.setVisibility(View.VISIBLE);
        } else {
            emptyPageLayout.setVisibility(View.GONE);
        }
        addProjectButton.setVisibility(View.GONE);
        menuText.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads all projects from the store. The adapter is created on the first non-empty load and
     * reused afterwards. On an empty or null result, an existing adapter is handed that result and
     * the empty page is shown.
     */
    private void refreshProjectList() {
        List<ProjectEntity> projectList = projectQuery.loadAll();
        if (projectList != null && projectList.size() != 0) {
            setEmptyViewVisible(false);
            if (projectAdapter == null) {
                this.projectAdapter = new ProjectListAdapter(this, projectList, itemActionListener);
                projectListView.setAdapter(projectAdapter);
            } else {
                projectAdapter.setList(projectList);
            }
        } else {
            if (projectAdapter != null) {
                this.projectAdapter.setList(projectList);
            }
            setEmptyViewVisible(true);
        }
    }

    // Accessors used by DeleteProjectListener
    static EntityQuery<ProjectEntity> getProjectQuery(NFCManagerActivity activity) {
        return activity.projectQuery;
    }

    static ProjectListAdapter getProjectAdapter(NFCManagerActivity activity) {
        return activity.projectAdapter;
    }

    /**
     * Lets DeleteProjectListener switch to the empty page after removing the last row.
     */
    static void showEmptyView(NFCManagerActivity activity, boolean visible) {
        activity.setEmptyViewVisible(visible);
    }

    /**
     * Builds the settings passed to other screens. The project's parameter JSON is parsed into
     * Settings and converted to ProfileSettings, then project fields are copied on top. A null
     * project yields null.
     */
    private ProfileSettings buildProductInfo(ProjectEntity projectDTO) {
        ProfileSettings productInfoDTO = null;
        if (projectDTO != null) {
            String deviceJson = projectDTO.getParameter();
            Settings deviceConfiguration = new Gson().fromJson(deviceJson, Settings.class);

            productInfoDTO = NfcUtils.convertToDeviceConfig(deviceConfiguration);
            // The project type fills both name and code. The setters below store project fields in
            // differently named slots: max current in gain boost, GTIN in end time, product id in
            // depth and row id in start time. Depth is read back as the device type code by
            // NFCParameterManagerActivity.
            productInfoDTO.setProfileName(projectDTO.getProjectType());
            productInfoDTO.setProfileCode(projectDTO.getProjectType());
            productInfoDTO.setGainBoost(projectDTO.getMaxCurrent());
            productInfoDTO.setEndTime(projectDTO.getGTINCode());
            productInfoDTO.setDepth(projectDTO.getProductId());
            productInfoDTO.setToggleMap(deviceConfiguration.getFlagMap());
            productInfoDTO.setStartTime(projectDTO.getId());

            // Called after the flag map and device fields are set, since it works on the finished
            // object.
            NfcUtils.updateVisibleParameters(productInfoDTO);
        }
        return productInfoDTO;
    }

    /**
     * Must run before refreshProjectList, which reads projectQuery.
     */
    private void initDao() {
        ProjectEntityDao projectEntityDao = DaoManager.getInstance().getDaoSession().getProjectEntityDao();
        this.projectQuery = new EntityQuery(ProjectEntity.class, projectEntityDao);
    }

    private void initViews() {
        TextView titleText = findViewById(R.id.tvTitle);
        titleText.setText(getString(R.string.str_title_project_manager));
        this.addProjectButton = findViewById(R.id.btAddProject);
        this.emptyPageLayout = findViewById(R.id.rlNoDataPage);
        this.projectListView = findViewById(R.id.lvProjectList);
        this.menuText = findViewById(R.id.tvRight);
        this.backButton = findViewById(R.id.ivBack);
    }

    /**
     * Asks for camera and storage access. A grant starts the scanner; a denial opens this app's
     * system details page with a hint toast.
     */
    private void requestScanPermission() {
        PermissionRequester.with(this).request().permission("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE")
                .onGranted(NFCManagerActivity.this::onScanPermissionGranted)
                .onDenied(NFCManagerActivity.this::onScanPermissionDenied).start();
    }

    private void openParameterSet(ProjectEntity projectDTO) {
        ProfileSettings productInfoDTO = buildProductInfo(projectDTO);
        Intent intent = new Intent(NFCManagerActivity.this, NFCParameterSetActivity.class);
        intent.putExtra("ProductInfoDTO", productInfoDTO);
        // A 1004 result, like every OK result other than a scan, reloads the list.
        startActivityForResult(intent, 1004);
    }

    private void onScanPermissionGranted(List<String> permissions) {
        Intent intent = new Intent(NFCManagerActivity.this, CaptureActivity.class);
        ScanConfig config = new ScanConfig();
        config.setOptionEnabled(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, 1003);
    }

    private void onScanPermissionDenied(List<String> permissions) {
        // The "package:" URI points the settings intent at this app's own details page.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Toast.makeText(NFCManagerActivity.this, getString(R.string.tips_scan_permission), Toast.LENGTH_LONG).show();
    }

    private void onItemMenuClick(View v) {
        // The clicked button's tag holds the row position, which picks the entity from the
        // adapter; a missing entity ends the handler.
        int position = (int) v.getTag();
        AppLog.debug(TAG, "点击了：" + position);
        ProjectEntity projectDTO = projectAdapter.getItem(position);
        if (projectDTO == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvRename:
                // Renaming needs only the row id, carried in start time of an otherwise empty
                // settings object, plus the current name.
                ProfileSettings productInfoDTO = new ProfileSettings();
                productInfoDTO.setStartTime(projectDTO.getId());
                Intent intent = new Intent(NFCManagerActivity.this, NFCRenameProjectActivity.class);
                intent.putExtra("ProductInfoDTO", productInfoDTO);
                intent.putExtra("PageType", ColorTempTable.ALT_MODE_ONE);
                intent.putExtra("ProjectName", projectDTO.getProjectName());
                startActivityForResult(intent, 1002);
                break;
            case R.id.tvDetails:
                openParameterSet(projectDTO);
                break;
            // The QR code screen is started without a result, so returning from it does not reload
            // the list.
            case R.id.tvQRCode:
                ProfileSettings productInfoDTO_qrcode = buildProductInfo(projectDTO);
                Intent intent_qrcode = new Intent(NFCManagerActivity.this, NFCSaveQRCodeActivity.class);
                intent_qrcode.putExtra("ProductInfoDTO", productInfoDTO_qrcode);
                intent_qrcode.putExtra("ProjectName", projectDTO.getProjectName());
                startActivity(intent_qrcode);
                break;
            case R.id.tvDelete:
                String text = getString(R.string.dialog_delete_config);
                String title = getString(R.string.bt_delete);
                String okText = getString(R.string.bt_delete);
                String cancelText = getString(R.string.bt_cancel);
                // Nothing is deleted until the dialog's OK runs DeleteProjectListener, which holds
                // this row's entity rather than its position.
                confirmDialog.showConfirm(this, text, title, okText, cancelText,
                        new DeleteProjectListener(NFCManagerActivity.this, projectDTO));
                break;
            default:
                break;
        }
    }

    /**
     * Default creation returns through 1001 and reloads the list; import goes through the
     * permission check and the scanner's 1003.
     */
    private void onAddMenuClick(View v) {
        switch (v.getId()) {
            case R.id.tvCreateDefaultConfiguration:
                Intent intent = new Intent(this, NFCAddProjectActivity.class);
                startActivityForResult(intent, 1001);
                break;
            case R.id.tvImportProject:
                requestScanPermission();
                break;
            default:
                break;
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onAddProjectClick(View v) {
        startActivityForResult(new Intent(NFCManagerActivity.this, NFCAddProjectActivity.class), 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the list reloads only after a screen reports OK.
        if (resultCode == RESULT_OK) {
            AppLog.debug(TAG, "onActivityResult requestCode:" + requestCode + "  resultCode:" + resultCode);
            if (requestCode == 1003) {
                // The scanner puts its text under "codedContent"; when decoding yields null, only
                // a toast is shown and nothing opens.
                String content = data.getStringExtra("codedContent");
                ProfileSettings productInfoDTO = DaliConfigCodec.decodeString(content);
                if (productInfoDTO != null) {
                    Intent intent = new Intent(NFCManagerActivity.this, NFCParameterSetActivity.class);
                    intent.putExtra("ProductInfoDTO", productInfoDTO);
                    startActivityForResult(intent, 1004);
                } else {
                    Toast.makeText(NFCManagerActivity.this, R.string.parse_qr_code_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other OK result, such as 1001, 1002 or 1004, reloads the list from the
                // store.
                refreshProjectList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nfc_project_manager);
        initDao();
        initViews();
        backButton.setOnClickListener(this::onBackClick);
        addProjectButton.setOnClickListener(this::onAddProjectClick);
        menuText.setOnClickListener(this::onMoreMenuClick);
        projectListView.setOnItemClickListener(this::onItemClick);
        // The first load runs after views are bound, because it switches the empty page and button
        // visibility.
        refreshProjectList();
    }
}
