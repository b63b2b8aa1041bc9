"""Runs Debian's aapt on the app's res/ and manifest together with the resources of every unpacked
AAR: R.java for com.valnovo and each library package (into target/generated-sources/r) and the
resources APK, then tells Robolectric where they are (com/android/tools/test_config.properties)."""
import os, re, subprocess, sys

app, target, aar_res = sys.argv[1:4]
gen = os.path.join(target, "generated-sources", "r")
assets = os.path.join(target, "assets")
apk = os.path.join(target, "resources.ap_")
manifest = os.path.join(app, "src", "main", "AndroidManifest.xml")
os.makedirs(gen, exist_ok=True)
os.makedirs(assets, exist_ok=True)

res_dirs, packages = [], []
for name in sorted(os.listdir(aar_res)):
    base = os.path.join(aar_res, name)
    if not os.path.isdir(os.path.join(base, "res")):
        continue
    res_dirs += ["-S", os.path.join(base, "res")]
    with open(os.path.join(base, "AndroidManifest.xml"), encoding="utf-8") as f:
        packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-M", manifest, "-S", os.path.join(app, "src", "main", "res"), *res_dirs,
                "-A", assets, "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", gen, "--extra-packages", ":".join(sorted(set(packages))), "-F", apk],
               check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write(f"android_resource_apk={apk}\nandroid_merged_manifest={manifest}\n"
            f"android_merged_assets={assets}\nandroid_custom_package=com.valnovo\n")
