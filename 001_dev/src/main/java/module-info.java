/**
 * Declares a module that requires modlauncher and, optionally at run time, fmlloader, and provides
 * a transformation service and a mod locator.
 */
module dev.fentanix.chaosmerge.container.m_fastlate_91edc8ed {
    requires cpw.mods.modlauncher;
    provides cpw.mods.modlauncher.api.ITransformationService with dev.fentanix.chaosmerge.generated.fastlate.ChaosMergeTransformationBridge;
    requires static fmlloader;
        provides net.minecraftforge.forgespi.locating.IModLocator with dev.fentanix.chaosmerge.generated.fastlate.ChaosMergeForgeModLocatorBridge;
    }
