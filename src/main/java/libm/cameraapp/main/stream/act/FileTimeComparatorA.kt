package libm.cameraapp.main.stream.act

import java.io.File

/** 文件按 lastModified 比较器。 */
internal class FileTimeComparatorA : Comparator<String> {
    /** 按 [compareValues] 规则比较两个路径的 [File.lastModified]。 */
    override fun compare(o1: String, o2: String): Int = compareValues(File(o1).lastModified(), File(o2).lastModified())
}
