"""Unpacks every AAR copied to <target>/aars: its classes.jar and libs/*.jar into <target>/classes
(so the app compiles against them), its res/ and AndroidManifest.xml into <target>/aar-res/<name>/
(for aapt). aapt 1 does not know `<id name="x"/>` in values files, so those become
`<item type="id" name="x"/>`."""
import io, os, re, shutil, sys, zipfile

target = sys.argv[1]
classes = os.path.join(target, "classes")
res_root = os.path.join(target, "aar-res")
shutil.rmtree(res_root, ignore_errors=True)
os.makedirs(classes, exist_ok=True)


def unjar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith("/") or name.startswith("META-INF/") and not (
                    name.startswith("META-INF/services/") or name.endswith(".kotlin_module")):
                continue
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(name))


for aar in sorted(os.listdir(os.path.join(target, "aars"))):
    if not aar.endswith(".aar"):
        continue
    base = os.path.join(res_root, aar[:-4])
    with zipfile.ZipFile(os.path.join(target, "aars", aar)) as z:
        for name in z.namelist():
            if name == "classes.jar" or name.startswith("libs/") and name.endswith(".jar"):
                unjar(z.read(name))
            elif name == "AndroidManifest.xml" or name.startswith("res/") and not name.endswith("/"):
                data = z.read(name)
                if name.startswith("res/values"):
                    data = re.sub(rb"<id name=", b'<item type="id" name=', data)
                out = os.path.join(base, name)
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, "wb") as f:
                    f.write(data)
