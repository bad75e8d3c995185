package com.talbeto.common.config;

import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.talbeto.AppTestBase;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.FileUtils;
import com.talbeto.common.utils.RedLimitHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ConfigTest extends AppTestBase {

    // The external copy wins, remove deletes both, and the device id outlives the preferences.
    @Test
    public void externalCopyWinsAndRemoveDeletesBoth() {
        HddConfig.save("k", "external");
        File external = new File(HddConfig.getConfigPath(HddConfig.sd_path, "k"));
        assertTrue(external.getPath().startsWith(CommonUtils.getExternalStoragePath() + "/Hdd_hddunity/cfg"));
        // A different value goes straight into the cache copy, so reading back "external" shows
        // that get prefers the external file when both exist.
        FileUtils.writeFileData(HddConfig.getConfigPath(HddConfig.cache_path, "k"), "cache");
        assertEquals("external", HddConfig.get("k"));
        HddConfig.remove("k");
        assertFalse(external.exists());
        assertNull(HddConfig.get("k"));

        // The id is read before clearLocalConfig, so the read after it must return that same id
        // and not a new one.
        String id = CommonUtils.getDeviceId(app);
        AppConfig.clearLocalConfig();
        assertEquals(id, CommonUtils.getDeviceId(app));
    }

    @Test
    public void withoutExternalStorageTheCacheIsUsed() {
        // Storage is unmounted before the first save, and the test expects HddConfig to leave
        // sd_path empty, so the value can only land under cache_path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        HddConfig.save("k", "cache");
        assertEquals("", HddConfig.sd_path);
        assertTrue(new File(HddConfig.getConfigPath(HddConfig.cache_path, "k")).exists());
        assertEquals("cache", HddConfig.get("k"));
    }

    @Test
    public void systemConfigAndRedLimitSurviveTheirJsonRoundTrip() {
        // The sys_config text is parsed into SystemConfigResult before saving, and getSystemConfig
        // must return the same fields after AppConfig's own round trip.
        AppConfig.saveSystemCfg(JSON.parseObject(server.settings.getString("sys_config"), SystemConfigResult.class));
        SystemConfigResult config = AppConfig.getSystemConfig();
        assertEquals(3600, config.getConfig_refresh());
        Pos pos = config.getPos("red_splash");
        assertTrue(pos.isReport_show() && pos.isReport_click() && pos.isReport_finish());
        assertEquals(100, pos.getShow_rate());
        assertEquals("topon_splash", pos.getAdconfig().get(0).getSub_type());
        // A position name that the config lacks yields null, not a default Pos.
        assertNull(config.getPos("other"));

        AppConfig.setRedLimit(server.settings.getString("red_limit"));
        // init runs after setRedLimit so that the static redLimitResult is built from the string
        // just stored.
        RedLimitHelper.init();
        assertEquals("20:00-21:00", RedLimitHelper.redLimitResult.getYoung_game_time());
        assertTrue(RedLimitHelper.redLimitResult.getPerson_check());
    }
}
