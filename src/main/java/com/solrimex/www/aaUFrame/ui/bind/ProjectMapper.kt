/*
 * Turns one query result map into a PanoramaProject, copying the map into a new HashMap first.
 */
package com.solrimex.www.aaUFrame.ui.bind

import com.solrimex.www.aaUFrame.model.PanoramaProject

object ProjectMapper : (Map<String, Any?>) -> PanoramaProject {
    override fun invoke(map: Map<String, Any?>): PanoramaProject {
        return toProject(map)
    }

    fun toProject(map: Map<String, Any?>): PanoramaProject {
        val project = PanoramaProject(HashMap(map))
        return project
    }
}
