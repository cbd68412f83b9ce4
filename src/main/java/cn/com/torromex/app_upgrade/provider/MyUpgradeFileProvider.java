package cn.com.torromex.app_upgrade.provider;

import androidx.core.content.FileProvider;

/**
 * 自定义FileProvider
 *
 */
public class MyUpgradeFileProvider extends FileProvider {
}
