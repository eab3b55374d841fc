package kr.co.cyvotec.naongwscanner;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

// 임시 점검 (res helper): 지울 것
@RunWith(RobolectricTestRunner.class)
public class TmpResInflateCheck {
    @Test public void inflateAll() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.setTheme(android.R.style.Theme_Material_Light_NoActionBar);
        LayoutInflater li = LayoutInflater.from(a);
        int[] ls = {R.layout.file_down_custom, R.layout.image_controll_modal_view, R.layout.org_item_grid_image_cell,
            R.layout.org_ui_image_loader, R.layout.scan_image_list_item, R.layout.ui_config, R.layout.ui_config_deptinfo,
            R.layout.ui_config_logininfo, R.layout.ui_image_save, R.layout.ui_login_setting, R.layout.ui_scan_image_creator,
            R.layout.ui_upload_process_list, R.layout.voice_test};
        for (int l : ls) assertNotNull(li.inflate(l, null));
        View v = li.inflate(R.layout.ui_config, null);
        assertTrue(v.findViewById(R.id.chk_file_upload) instanceof CheckBox);
        ((CheckBox) v.findViewById(R.id.chk_file_upload)).setButtonDrawable(R.drawable.checkbox);
        v = li.inflate(R.layout.ui_image_save, null);
        assertEquals("kr.co.cyvotec.naongwscanner.views.CustomEdit", v.findViewById(R.id.txt_filename).getClass().getName());
        v = li.inflate(R.layout.ui_login_setting, null);
        assertEquals("com.cyvotec.framework.view.CTopNavigationBar", v.findViewById(R.id.cTopNavigationBar1).getClass().getName());
        v = li.inflate(R.layout.org_item_grid_image_cell, null);
        ((ProgressBar) v.findViewById(R.id.progressBar)).setProgressDrawable(a.getResources().getDrawable(R.drawable.progressbar_custom_01));
        for (int d : new int[]{R.drawable.btn_top_prev, R.drawable.ic_file_image, R.drawable.list_no_img, R.drawable.pop_confirm, R.drawable.pop_setup})
            assertTrue(a.getResources().getDrawable(d).getIntrinsicWidth() > 0);
        assertEquals(3, a.getResources().getStringArray(R.array.login_setting_list).length);
        Configuration c = new Configuration(a.getResources().getConfiguration());
        c.setLocale(Locale.ENGLISH);
        android.content.Context en = a.createConfigurationContext(c);
        assertEquals("The ID or password is incorrect.", en.getString(R.string.login_error_incorrect_idorpass));
        assertEquals("2:HTTPS (SSL port)", en.getResources().getStringArray(R.array.login_setting_list)[2]);
        c.setLocale(Locale.KOREAN);
        android.content.Context ko = a.createConfigurationContext(c);
        assertEquals("아이디 또는 비밀번호가 올바르지 않습니다.", ko.getString(R.string.login_error_incorrect_idorpass));
        assertEquals("최대 10개까지 선택할 수 있습니다.", String.format(ko.getString(R.string.upload_error_max_count_over), 10));
        assertEquals("0:서버 연결 방식", ko.getResources().getStringArray(R.array.login_setting_list)[0]);
    }
}
