// Android resource + AAR preparation for a plain-Maven Android library build.
// Runs inside Maven via gmavenplus (phase generate-sources); bindings: project, session, log.
//
// 1. Every resolved artifact of type "aar" is unpacked to target/android/aar/<g>-<a>-<v>/ and
//    replaced, in the project's resolved artifacts, by a "jar" artifact (same coordinates and
//    scope) whose file is the AAR's classes.jar (+ one extra artifact per libs/*.jar).
//    Maven computes the compile/test class paths from those artifacts, so kotlinc, javac and
//    surefire all see the AndroidX classes, scoped as declared (test-only AARs stay test-only).
// 2. res/ of every non-test AAR is copied to target/android/res/<name>/, rewriting aapt2-only
//    "<id name=.../>" into aapt(1) "<item type="id" .../>".
// 3. Debian's aapt links src/main/res + all AAR res against Debian's framework-res.apk (API 29),
//    writing R.java for this package and every AAR package (--extra-packages) into
//    target/generated-sources/aapt (added as a compile source root) and the resource apk
//    target/android/resources.ap_.
// 4. com/android/tools/test_config.properties (android_resource_apk, android_merged_manifest,
//    android_custom_package) goes into target/generated-test-resources/android, added as a test
//    resource directory, which is how Robolectric finds the binary resources without AGP.

import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.manager.ArtifactHandlerManager
import org.apache.maven.model.Resource

File baseDir = project.basedir
File buildDir = new File(project.build.directory)
File androidDir = new File(buildDir, 'android')
File aarRoot = new File(androidDir, 'aar')
File resRoot = new File(androidDir, 'res')
File genR = new File(buildDir, 'generated-sources/aapt')
File testCfgRoot = new File(buildDir, 'generated-test-resources/android')
File manifest = new File(baseDir, 'src/main/AndroidManifest.xml')
File mainRes = new File(baseDir, 'src/main/res')
File apk = new File(androidDir, 'resources.ap_')
String aapt = project.properties['android.aapt'] ?: 'aapt'
File frameworkApk = new File(project.properties['android.framework.apk'] ?: '/usr/share/android-framework-res/framework-res.apk')

// ---------------------------------------------------------------- helpers
def run = { List<String> cmd, boolean mustSucceed = true ->
    log.debug('run: ' + cmd.join(' '))
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start()
    String out = p.inputStream.text
    int rc = p.waitFor()
    if (rc != 0 && mustSucceed) {
        throw new IllegalStateException("command failed (${rc}): ${cmd.join(' ')}\n${out}")
    }
    if (out.trim()) log.debug(out)
    return rc
}

def unzip = { File zip, File dest ->
    dest.mkdirs()
    new ZipFile(zip).withCloseable { zf ->
        zf.entries().each { e ->
            File f = new File(dest, e.name)
            if (!f.canonicalPath.startsWith(dest.canonicalPath + File.separator)) return  // zip-slip guard
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            zf.getInputStream(e).withCloseable { ins -> f.withOutputStream { it << ins } }
        }
    }
}

def onPath = { String exe ->
    exe.contains('/') ? new File(exe).canExecute()
                      : System.getenv('PATH').split(File.pathSeparator).any { new File(it, exe).canExecute() }
}

// ---------------------------------------------------------------- 0. tools (Debian packages)
if (!onPath(aapt) || !frameworkApk.isFile()) {
    log.info('aapt / framework-res.apk missing: apt-get install aapt android-framework-res')
    List<String> sudo = (System.getProperty('user.name') == 'root' || !onPath('sudo')) ? [] : ['sudo', '-n']
    if (run(sudo + ['apt-get', 'install', '-y', '-q', 'aapt', 'android-framework-res'], false) != 0) {
        run(sudo + ['apt-get', 'update', '-q'])
        run(sudo + ['apt-get', 'install', '-y', '-q', 'aapt', 'android-framework-res'])
    }
    if (!onPath(aapt) || !frameworkApk.isFile()) throw new IllegalStateException('aapt or ' + frameworkApk + ' still missing')
}

// ---------------------------------------------------------------- 1. AARs -> class path
def jarHandler = session.container.lookup(ArtifactHandlerManager).getArtifactHandler('jar')
def newArtifacts = new LinkedHashSet()
def libRes = []        // [File resDir]
def libPackages = []   // AAR manifest packages that have resources
project.artifacts.each { a ->
    if (a.type != 'aar') { newArtifacts << a; return }
    String name = "${a.groupId}-${a.artifactId}-${a.version}"
    File dir = new File(aarRoot, name)
    File stamp = new File(dir, '.unpacked')
    if (!stamp.isFile() || stamp.lastModified() < a.file.lastModified()) {
        dir.deleteDir()
        unzip(a.file, dir)
        stamp.text = a.file.path
    }
    def jars = [new File(dir, 'classes.jar')] + ((new File(dir, 'libs').listFiles() ?: []) as List).findAll { it.name.endsWith('.jar') }.sort()
    jars.eachWithIndex { File jar, int i ->
        if (!jar.isFile()) return
        def na = new DefaultArtifact(a.groupId, a.artifactId, a.version, a.scope, 'jar',
                i == 0 ? a.classifier : "aarlib-${jar.name - '.jar'}", jarHandler)
        na.file = jar
        na.resolved = true
        na.optional = a.optional
        na.dependencyTrail = a.dependencyTrail
        newArtifacts << na
    }
    // resources: only for artifacts that are part of the library at runtime (not test-only)
    File res = new File(dir, 'res')
    if (a.scope != 'test' && res.isDirectory() && res.listFiles()) {
        File staged = new File(resRoot, name)
        staged.deleteDir()
        staged.mkdirs()
        res.eachFileRecurse { f ->
            if (f.directory) return
            File t = new File(staged, res.toPath().relativize(f.toPath()).toString())
            t.parentFile.mkdirs()
            if (f.parentFile.name.startsWith('values') && f.name.endsWith('.xml')) {
                // aapt(1) does not know aapt2's <id name="x"/> shorthand
                t.text = f.getText('UTF-8').replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            } else {
                t.bytes = f.bytes
            }
        }
        libRes << staged
        def m = (new File(dir, 'AndroidManifest.xml').text =~ /package\s*=\s*"([^"]+)"/)
        if (m.find()) libPackages << m.group(1)
    }
}
project.setResolvedArtifacts(newArtifacts)

// ---------------------------------------------------------------- 2./3. aapt
if (!manifest.isFile()) {
    log.warn("android-prepare: no ${manifest} - AAR classes are on the class path, but no R/apk is generated")
    return
}
genR.deleteDir()
genR.mkdirs()
apk.parentFile.mkdirs()
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay',
           '-M', manifest.path,
           '-I', frameworkApk.path,
           '-J', genR.path,
           '-F', apk.path]
if (mainRes.isDirectory()) cmd += ['-S', mainRes.path]   // first -S wins on conflicts
libRes.each { cmd += ['-S', it.path] }
def extra = libPackages.unique()
if (extra) cmd += ['--extra-packages', extra.join(':')]
run(cmd)
project.addCompileSourceRoot(genR.path)

// ---------------------------------------------------------------- 4. Robolectric test config
def mp = (manifest.text =~ /package\s*=\s*"([^"]+)"/)
String pkg = mp.find() ? mp.group(1) : project.groupId
File cfg = new File(testCfgRoot, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props['android_resource_apk'] = apk.absolutePath
props['android_merged_manifest'] = manifest.absolutePath
props['android_custom_package'] = pkg
cfg.withWriter('ISO-8859-1') { props.store(it, 'generated by tools/android-prepare.groovy') }
project.addTestResource(new Resource(directory: testCfgRoot.path))

log.info("android-prepare: ${newArtifacts.count { it.file?.path?.startsWith(aarRoot.path) }} AAR jars on class path, " +
         "${libRes.size()} AAR res dirs, R for ${pkg} + ${extra.size()} packages, apk ${apk.name}")

// ---------------------------------------------------------------- 5. sources out of the build
// internal/WaveLifecycle.kt stays out (see README): src/main/java is replaced, as a source root,
// by the folders and files around it, which kotlinc takes alike.
File javaRoot = new File(baseDir, 'src/main/java')
def excluded = [new File(javaRoot, 'io/privonor/wave/internal/WaveLifecycle.kt')]
def roots
roots = { File dir ->
    if (!excluded.any { it.path.startsWith(dir.path + File.separator) }) return [dir]
    (dir.listFiles() as List).findAll { !(it in excluded) }.sort().collectMany { it.directory ? roots(it) : [it] }
}
if (project.compileSourceRoots.remove(javaRoot.path)) {
    roots(javaRoot).each { project.addCompileSourceRoot(it.path) }
}
