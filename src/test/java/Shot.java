import javax.microedition.lcdui.Image;
class Shot { static void save(Image img, String f) throws Exception {
  int w = img.getWidth(), h = img.getHeight(); int[] px = new int[w*h];
  img.getRGB(px,0,w,0,0,w,h);
  java.awt.image.BufferedImage bi = new java.awt.image.BufferedImage(w,h,java.awt.image.BufferedImage.TYPE_INT_ARGB);
  bi.setRGB(0,0,w,h,px,0,w); javax.imageio.ImageIO.write(bi,"png",new java.io.File(f)); } }
