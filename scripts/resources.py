#!/usr/bin/env python3
"""Build step (generate-sources): unpacks the AARs that Maven copied, puts their classes on the
class path, makes R for the app and every library with Debian's aapt, and writes BuildConfig.

usage: resources.py <build dir> <build type>
"""
import glob, os, re, shutil, subprocess, sys, zipfile

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
build, build_type = sys.argv[1], sys.argv[2]
gen = os.path.join(build, 'generated', 'aapt')
work = os.path.join(build, 'aar-x')
framework = '/usr/share/android-framework-res/framework-res.apk'
app_package = 'com.pridevan.merchant'


def unpack(folder, classes):
    """Unzips each AAR of folder into work and its jars into classes; returns (res dir, package) pairs."""
    libs = []
    os.makedirs(classes, exist_ok=True)
    for aar in sorted(glob.glob(os.path.join(folder, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(work, name)
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for entry in z.namelist():
                        if not entry.endswith('/') and not entry.startswith('META-INF/'):
                            z.extract(entry, classes)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(out, 'res')
        rtxt = os.path.join(out, 'R.txt')
        if os.path.isdir(res):
            rewrite(res)
            libs.append((res, package, os.path.exists(rtxt) and os.path.getsize(rtxt) > 0))
    return libs


def rewrite(res):
    """The three rewrites aapt v1 needs; each keeps the resource's meaning."""
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        text = open(path, encoding='utf-8').read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith('values'):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', new)
            new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
        else:
            new = re.sub(r'"@id/', '"@+id/', new)
        if new != text:
            open(path, 'w', encoding='utf-8').write(new)


def main():
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    libs = unpack(os.path.join(build, 'aar'), os.path.join(build, 'classes'))
    unpack(os.path.join(build, 'aar-test'), os.path.join(build, 'test-classes'))
    packages = sorted({p for _, p, has_r in libs if has_r and p != app_package})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-I', framework,
           '-S', os.path.join(base, 'src/main/res')]
    for res, _, _ in libs:
        cmd += ['-S', res]
    cmd += ['-J', gen, '--extra-packages', ':'.join(packages),
            '--output-text-symbols', gen, '-F', os.path.join(build, 'generated', 'resources.ap_')]
    subprocess.run(cmd, check=True)
    folder = os.path.join(gen, *app_package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'BuildConfig.java'), 'w') as f:
        f.write('package %s;\n\npublic final class BuildConfig {\n'
                '  public static final boolean DEBUG = %s;\n'
                '  public static final String APPLICATION_ID = "%s";\n'
                '  public static final String BUILD_TYPE = "%s";\n'
                '  public static final int VERSION_CODE = 23;\n'
                '  public static final String VERSION_NAME = "2.3";\n}\n'
                % (app_package, 'true' if build_type == 'debug' else 'false', app_package, build_type))


main()
