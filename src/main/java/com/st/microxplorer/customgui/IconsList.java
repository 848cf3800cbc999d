/*
 * Maps each constant to an image resource under the classpath prefix com/st/microxplorer/image/
 * and loads that image on demand. getImage reads the file once per constant through one of two
 * resource lookups, chosen by the static appletInterface flag, then keeps it in the constant's own
 * image field. Every sized getImage and getIcon overload starts from that cached image. getUrl and
 * getFullPath locate the same resource on their own, trying the enum's class loader before the
 * system class loader. Set the flag with setAppletInterface before the first getImage call on a
 * constant, since an image that has been loaded is never reloaded.
 */
package com.st.microxplorer.customgui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.graphics.GraphicsUtilities;

/**
 * Defines a list of pictures for MicroXplorer view
 * 
 * This class loads icons from the classpath with
 * getIcon()
 */
public enum IconsList {

  Splash("ST17528_Splash_screen_647x421_H_newBrand.png"), SystemView("snk/system@2x.png"), PinoutView(
      "snk/blue@2x.png"), Info("snk/Infomation.png"), Question("question.png"), PaneError(
          "snk/error2.png"), PaneQuestion("snk/question-28px@2x.png"), PaneWarning("snk/warning@2x.png"), OctagonWarning(
              "snk/octagonTrait.png"), EmptyPlace("snk/emptyPlace.png"),
  Trash("snk/trash.png"), Made4STM32("snk/Made4STM32v2.png"), PaneInfo("snk/Information-28.png"), Home(
      "snk/home@2x.png"),
  Up("up.png"), Down("down.png"), Left("left.png"), Right("right.png"),
  SliderThumb("bluecircle.png"), SliderThumbDisabled("graycircle.png"),
  AscSort("snk/Asc-sort.png"), DescSort("snk/Desc-sort.png"), Sort("snk/a-to-z@2x.png"),
  Category("snk/Category-view.png"), UpDir("snk/up-1-directory@2x.png"), NewDir("snk/new-directory@2x.png"),
  Details("snk/list-view@2x.png"), List("snk/detail-view@2x.png"), Directory("snk/open-file.png"),
  DirectoryBig("snk/open-file@2x.png"), TreeExpand("snk/expand@2x.png"), TreeCollapse("snk/Collapse@2x.png"),
  Combo("snk/combobox.png"), SpinDown("spin_down.png"), SpinUp("spin_up.png"),
  Menu("snk/Menu@2x.png"), MenuBlue("snk/MenuBlue@2x.png"), MenuWhite("snk/MenuWhite@2x.png"),
  MenuOpen("snk/MenuOpen@2x.png"), ScreenImage("stm32_newline.jpg"),
  ClockZoomIn("snk/Zoom-in-dark-blue@2x.png"), ClockNoZoom("snk/fullscreen-dark-blue@2x.png"),
  ClockZoomOut("snk/Zoom-out-dark-blue@2x.png"), ZoomIn("snk/Zoom-in@2x.png"), NoZoom("snk/fullscreen@2x.png"),
  ZoomOut("snk/Zoom-out@2x.png"), Reset("snk/Reset@2x.png"), ResetGray("snk/Reset@2x.png"),
  MoveUp("move_up48px.png"), MoveDown("move_down48px.png"), Next("next48px.png"), Previous("previous48px.png"),
  ResolveIssues("red_ok.png"), ToConfigureIcon("snk/Need-to-configure-dark-blue@2x.png"),
  PeriphWarning("snk/warning2.png"), PeriphWarning20("snk/warning.png"), PeriphError("snk/error@2x.png"),
  PeriphDisable("snk/unavailable@2x.png"), ErrorSmall("snk/error.png"),
  SelectedListItem("snk/checked@2x.png"), ModifiedListItem("checked@2xblue.png"), ListItem("empty.png"),
  Save("save.png"), SaveAs("save_as.png"), New("new.gif"), Open("open_config.png"),
  MultipleScan("multiplescan.png"), Collapse("collapse.png"), Expand("expand.png"),
  Undo("snk/undo@2x.png"), Redo("snk/redo@2x.png"), Lock("lock.png"), UnLock("unlock.png"),
  CodeGeneration("generatecode.gif"), About("about.gif"), Help("help.gif"),
  ProductIcon("ST17527_STM32CubeMX_icon_32px_newBrand.png"), MxGrey("MicroXplorerGreyLogo.png"),
  CursorCopy("copycursor.gif"), CursorMove("movecursor.gif"), DisableModes("snk/unavailable@2x.png"),
  ReportGeneration("report.png"), STLogo("STgrayMiddle.png"), STLifeAugmented("STLogo_newBrand.png"),
  STLifeAugmentedNew("st.png"), CubeNew("STM32CubeMX_picto_title_newBrand.png"),
  STLogoBlue("ST_Logo_Qi_96x50.png"), LedOn("snk/checked@2x.png"), LedOff("snk/unavailable@2x.png"),
  STCube("STCube_newBrand.png"), BlackPin("black_pin_48.png"), Index("index.gif"),
  InstallPatch("installpatch.png"), DownArrow("downarrow.png"), StackedPin("stack.png"),
  PadFreePin("padfree.png"), PadLockPin("padlock.png"), Docs("RS1216_document_white.png"),
  DocsGrey("RS1216_document_medium_grey.png"), Kits("board.png"), Settings("settings.png"),
  STM8("Module_STM8_43x33.png"), STM8Grey("Module_STM8_Grey_43x33.png"), STM32("Module_STM32_35x35.png"),
  STM32Grey("Module_STM32_grey_35x35.png"), Update("update2.png"), STMicro("ST_Logo_123x64_newBrand.png"),
  STM32CubeLogo("STM32Cube_Logo_newBrand.png"), Facebook("FB-f-Logo__blue_29.png"),
  Twitter("1415983223_square-twitter-32.png"), YouTube("YouTube-icon-full_color-34x24.png"),
  MCUFinderAppSmall("MCUFinderIcon40x40.png"), MCUFinderAppLarge("MCUFinderAppIcon60x60.png"),
  MCUFinderTitleLarge("Title_MCU_Finder_large.png"), MCUFinderTitleMedium("Title_MCU_Finder_medium.png"),
  E2e("multimedia_convergence_dark_blue.png"), Search("snk/Search@2x.png"),
  MCUFinderSplash("STMCUFinder_splash.png"), LongevityCommitment("RS4029_10years_longevity_light_blue.png"),
  DefaultAd("default_ad.jpg"), RotateCW("snk/RotateCW@2x.png"), RotateCCW("snk/RotateCCW@2x.png"),
  FlipHorizon("snk/Flip-H@2x.png"), FlipVertical("snk/Flip-V@2x.png"),
  CloseNavigation("close_navi.png"), OpenNavigation("open_navi.png"), CloseNavigationV("close_navi_v.png"),
  OpenNavigationV("open_navi_v.png"), ShowContext("showContext.png"), HideContext("hideContext.png"),
  ShowPowerDomain("showPowerDomain.png"), HidePowerDomain("hidePowerDomain.png"),
  ResetIPOrder("snk/Reset@2x.png"), Context("context.png"), HorizontalSplit("horizontal_split.png"),
  VerticalSplit("vertical_split.png"), Empty("empty.png"), StepUp("snk/step-up@2x.png"),
  StepDown("snk/step-down@2x.png"), ResetAZ("snk/a-to-z@2x.png"), AddSw("bricks.png"),
  PackMigration("packmigration.png"), Keil("keil.png"), St("st.png"), WolfSsl("wolfssl.png"),
  WolfSsl_big("wolfssl_logo.png"), Lwip("lwip.png"), Lwip_big("lwip_big.png"), Arm("arm.png"),
  Driver("TP_CLASS_Driver.png"), Network("TP_CLASS_Network.png"), Graphic("TP_CLASS_Graphics.png"),
  Fs("TP_CLASS_Filesystem.png"), Usb("TP_CLASS_Usb.png"), Rtos("Rtos.png"), NbEditor("snk/settings.png"),
  TP_Rtos("TP_CLASS_RTOS.png"), Dsp("TP_CLASS_Dsp.png"), Leaf("leaf.png"), MissingProposal("TP_ko.png"),
  OpenFolder("open48px.png"), Butterfly("Butterfly.png"), SmallCube("smallcube.png"),
  MadeForSTM32("madeforstm32.png"), Cart("TP_cart_32x32.png"), ConfigOK("snk/checked@2x.png"),
  ConfigIssue("snk/error@2x.png"), ThirdPartiesDocs("TP_1413999951_emblem-documents.png"),
  ThirdPartiesFeatures("TP_1413998997_file_search.png"), ThirdPartiesSolve("TP_salmon-solutions-32.png"),
  ThirdPartiesDelete("snk/error.png"), ThirdPartyAddToCart("TP_add_to_shopping_cart.png"),
  ThirdPartiesInstall("TP_green arrow.png"), ThirdPartiesNotDownloaded("TP_NotDownloaded.png"),
  ThirdPartiesInternalSolution("TP_Internal-solution-icon.png"),
  ThirdPartiesExternalSolution("TP_External-solution-icon.png"),
  ThirdPartiesIncompatible("TP_sens_interdit-150x150.png"), ConfigCol("col_add.png"), OnGoing("ongoing.png"),
  ToggleRight("toggleRight.png"), ToggleLeft("toggleLeft.png"), Solution("TP_solution.png"),
  SolutionOk("TP_solution_ok.png"), SwitchOn("switchIconOnGreen.png"), SwitchOff("switchIconOffFushia.png"),
  SwitchInactive("switchIconInactive.png"), SwitchOnHover("switchIconOnGreen_Hover.png"),
  SwitchOffHover("switchIconOffFushia_Hover.png"), ThreeState1("three_state_1.png"),
  ThreeState2("three_state_2.png"), ThreeState3("three_state_3.png"), ThreeState1Hover("three_state_1_hover.png"),
  ThreeState2Hover("three_state_2_hover.png"), ThreeState3Hover("three_state_3_hover.png"),
  Link("snk/link.png"), LinkGrey("snk/linkgrey.png"), LinkInButton("snk/link-inButton.png"),
  NewWindow("snk/New-window@2x.png"), Document("snk/Document.png"), Download("snk/Download.png"),
  Downloaded("snk/Downloaded.png"), ExcelWhite("snk/export.png"), listBlack("snk/open-file@2x.png"),
  listGrey("snk/open-file@2x.png"), saveListBlack("snk/Save-search@2x.png"), saveListGrey("snk/Save-search@2x.png"),
  Starred("snk/StarredYellow.png"), STWhite("snk/STWhite.png"), ShowFavoritesOpen("snk/Show-favourite@2x.png"),
  ShowFavoritesClosed("snk/Show-favourite@2x.png"), ShowFavoritesDisabled("snk/Show-favourite@2x.png"),
  ShowFavoritesSelected("snk/Show-favourite@2x.png"),
  ShowFavoritesUnselected("snk/Show-favourite-unselected@2x.png"), FavoriteMarked("snk/favourite@2x.png"),
  FavoriteUnmarked("snk/Not-favourite@2x.png"), FavoriteClicked("snk/bookmark-cllicked@2x.png"),
  FavoriteDisabled("snk/bookmark-disabled@2x.png"), Pdf("pdf.png"), Close("snk/close.png"),
  InUseIP("snk/justchecked.png"), ReportGenerateIMG("ST16333_Label_STM32CubeMX_newBrand.png"),
  garbageGrey("garbage.png"), McuIncompatible("snk/red_mcu@2x.png"), PackCreator("PC_Icon.png"),
  Monitor("Label_STM32CubeMonitor.png"), MonitorRF("Label_STM32CubeMonitor-RF.png"),
  MonitorUCPD("Label_STM32CubeMonitor-UCPD.png"), MonitorPower("Label_STM32CubeMonitor-Power.png"),
  CubeIDE("Label_STM32CubeIDE.png"), CubeProgrammer("Label_STM32CubeProgrammer.png"),
  eDesignSuite("ILL_eDesign Suite_FINAL_small.png"), STMCSuite("ST17366_MC-Suite_0420-01.png"),
  AlgoBuilder("AgloBuilder_Icon_For_CubeMX.png"), Warning("snk/warning@2x.png"),
  GreenCircle("greencircle.png"), HomePageEcoToolsPackCreator("PackCreator_256.png"),
  HomePageEcoMonitor("STM32CubeMonitor_790_384.png"), HomePageEcoMonitorRF("STM32CubeMonitor-RF_790_384.png"),
  HomePageEcoMonitorUCPD("STM32CubeMonitor-UCPD_790_384.png"),
  HomePageEcoMonitorPower("STM32CubeMonitor-Power_790_384.png"),
  HomePageEcoCubeIDE("STM32CubeIDE_790_384.png"), HomePageEcoCubeProgrammer("STM32CubeProgrammer_790_384.png"),
  HomePageEcoeDesignSuite("eDesign_256.png"), HomePageEcoMCSuite("McSuite_256.png"),
  HomePageEcoAlgoBuilder("AlgoBuilder_256.png"), HomePageEcoMarketingBtn("Marketing_128.png"),
  HomePageEcoToolsExternalToolsBtn("ExternalTools_128.png");

  /**
   * Package-private and shared by all constants. True selects Class.getResourceAsStream with an
   * absolute name, and false selects ClassLoader.getSystemResourceAsStream. getUrl and getFullPath
   * do not consult it.
   */
  static boolean appletInterface = true;
  /** Path of the images in the classpath */
  private final String imagePath = "com/st/microxplorer/image/";
  /** log4j logger */
  final static Logger log = Logger.getLogger(IconsList.class.getName());
  /** Resource path of the picture */
  String imagefilename;
  /** the picture file name */
  private String m_fileName = "";
  /**
   * Null until the first successful read. A failed or unreadable load leaves it null, so the next
   * getImage call tries again.
   */
  private BufferedImage image = null;

  /**
   * Returns the name given to the constructor without the imagePath prefix. For Trash this is
   * snk/trash.png, whereas imagefilename holds com/st/microxplorer/image/snk/trash.png.
   */
  public String getFileName() {
    return m_fileName;
  }

  /**
   * Field initializers run before this body, so imagePath is already set when the full resource
   * name is built, and the empty default of m_fileName gets replaced.
   */
  private IconsList(String name) {
    imagefilename = imagePath + name;
    m_fileName = name;
  }

  /**
   * return the image
   * @return an bufferedImage
   */
  public BufferedImage getImage() {
    // Logged on every call, including calls served from the cache.
    log.trace("Get Image:" + imagefilename);

    if (image == null) {
      try {
        if (appletInterface) {
          /* method to read image file in case of application in a jar file */
          String localName = "/" + imagefilename;
          // The leading slash makes Class.getResourceAsStream resolve the name from the classpath
          // root. Without it the name would be taken relative to this enum's package,
          // com/st/microxplorer/customgui. try-with-resources closes the stream once decoding
          // ends.
          try (InputStream stream = this.getClass().getResourceAsStream(localName)) {
            // ImageIO.read returns null when no installed reader recognises the data, so image can
            // still be null after this line.
            image = ImageIO.read(stream);
          }
        } else {
          // ClassLoader resource names are always absolute, so no leading slash is added here.
          // This lookup only sees resources reachable by the system class loader.
          try (InputStream stream = ClassLoader.getSystemResourceAsStream(imagefilename)) {
            image = ImageIO.read(stream);
          }
        }
      } catch (IOException ex) {
        // Only IOException is handled here. The method then returns null without touching the
        // cache.
        log.error("IO error while reading file " + imagefilename);
        return null;
      }
    }

    // Either the cached image or null if no image has been read yet.
    return image;
  }

  /**
   * specify if User Interface is an applet or not
   * @param applet is true if it is an applet.
   */
  public static void setAppletInterface(boolean applet) {
    // Affects every constant, but only for loads that have not happened yet. Images already cached
    // keep the source they were read from.
    appletInterface = applet;
  }

  /**
   * return the URL of the image
   * @return an URL
   */
  public URL getUrl() {
    // Tries the class loader that loaded this enum, then the system class loader, and returns null
    // when neither finds the resource. The name has no leading slash because ClassLoader names are
    // absolute.
    URL url = this.getClass().getClassLoader().getResource(imagefilename);
    if (url == null) {
      url = ClassLoader.getSystemClassLoader().getResource(imagefilename);
    }

    return url;
  }

  /**
   * return the file path of the image
   * @return the file part of the image URL
   */
  public String getFullPath() {
    String path;
    // Uses the same two-step lookup as getUrl. The result must be non-null for the getFile call
    // below.
    URL l_Url = this.getClass().getClassLoader().getResource(imagefilename);
    if (l_Url == null) {
      l_Url = ClassLoader.getSystemClassLoader().getResource(imagefilename);
    }

    // getFile returns the path part of the URL. For a resource packed in a jar the URL uses the
    // jar: scheme, so the result looks like file:/path/app.jar!/com/st/microxplorer/image/save.png
    // rather than a plain filesystem path.
    path = l_Url.getFile();

    return path;
  }

  /**
   * return an imageIcon
   * @return an imageIcon
   */
  public Icon getIcon() {
    // Wraps the native-size image in a new ImageIcon on each call; no icon is cached.
    Icon icon = new ImageIcon(this.getImage());

    return icon;
  }

  /**
   * Square shorthand: getImage(16) is the same as getImage(16, 16).
   */
  public BufferedImage getImage(int size) {
    return getImage(size, size);
  }

  public BufferedImage getImage(int width, int height) {
    final BufferedImage bImage = getImage();
    final int nativeWidth = bImage.getWidth();
    final int nativeHeight = bImage.getHeight();
    // When the requested size equals the native size, the cached instance itself is returned, so
    // drawing into it changes the image that every later caller gets. Otherwise SwingX
    // createThumbnail produces a new image. For example, a 64x64 file asked for at 32x32 yields a
    // fresh 32x32 image on each call, since scaled results are not cached.
    if ((nativeWidth == width) && (nativeHeight == height)) {
      return bImage;
    } else {
      return GraphicsUtilities.createThumbnail(bImage, width, height);
    }
  }

  /**
   * return an imageIcon
   * @param size
   * @return an imageIcon
   */
  public Icon getIcon(int size) {
    // Same as getIcon(size, size); the scaling rules are those of getImage(width, height).
    Icon icon = new ImageIcon(this.getImage(size, size));

    return icon;
  }

  /**
   * return an imageIcon
   * @param width
   * @param height
   * @return an imageIcon
   */
  public Icon getIcon(int width, int height) {

    // Builds a new icon around the image from getImage(width, height), which may be the shared
    // cached image when the size matches.
    Icon icon = new ImageIcon(this.getImage(width, height));

    return icon;
  }

  /**
   * return an imageIcon
   * @param width
   * @param height
   * @param description
   * @return an imageIcon
   */
  public Icon getIcon(int width, int height, String description) {

    // ImageIcon keeps the description as its text description, which Swing reports as the icon's
    // accessible description.
    Icon icon = new ImageIcon(this.getImage(width, height), description);

    return icon;
  }

}
