// Part of the stand-in Blu-ray player (stubs/): a platform API type with only the members the project uses.
package org.havi.ui;

import bdstub.Screen;

public class HSceneFactory
{
    private static HSceneFactory instance = new HSceneFactory();

    private HSceneFactory()
    {
    }

    public static HSceneFactory getInstance()
    {
        return instance;
    }

    /**
     * Every scene is full screen (1920x1080) and already on the shown screen window.
     */
    public HScene getBestScene(HSceneTemplate template)
    {
        HScene scene = new HScene();
        scene.setBounds(0, 0, 1920, 1080);
        Screen.add(scene);
        return scene;
    }
}
