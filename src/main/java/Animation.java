/*
 * Loads frame-based animations from one packed resource, advances them over time and draws them
 * with MIDP graphics. loadData must run first: it reads a table of per-animation offsets and keeps
 * the remaining bytes in a static buffer. loadAnimation decodes one animation's frames from that
 * buffer and fills a static image cache shared by all instances. Each instance then steps through
 * its frames in update, using per-frame durations and the play-state bits in flags. paint draws
 * the current frame's elements (clipped image pieces, whole images, filled or outlined rectangles
 * and vertical gradients) relative to the origin given to setPosition.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Animation
{
//nastaveni stavu animace
    public final void finish() { flags &= ~(FLAG_NO_LOOP | FLAG_LOOP); flags |= FLAG_FINISHED; frameTime = 0; }
    /**
     * Clears the finished state and selects a single pass; the frame index is kept, so call reset
     * first to start again from the first frame.
     */
    public final void playOnce() { flags &= ~(FLAG_FINISHED | FLAG_LOOP); flags |= FLAG_NO_LOOP; }
    /**
     * Clears both finished and one-pass modes, so update wraps to the first frame forever.
     */
    public final void playLooped() { flags &= ~(FLAG_FINISHED | FLAG_NO_LOOP); flags |= FLAG_LOOP; }
    
    /**
     * The value must be a valid frame index, because paint and update index frames and
     * frameDurations with it directly.
     */
    public final void setFrameIndex(int val)
    {
        frameIndex = (byte)val;
        frameTime = 0;
    }
    
    /**
     * Keeps only the three play-state bits and drops the clip bit, so callers compare the result
     * against the finished, one-pass or looped values.
     */
    public final short getState() { return (short)(flags & FLAG_STATE_MASK); }
    /**
     * Wraps to 0 after the last frame without looking at the loop mode, so it never finishes an
     * animation.
     */
    public final void nextFrame() { if (++frameIndex >= frames.length ) { frameIndex = 0; } frameTime = 0; }
    public final int getFrameIndex() { return frameIndex; }
    public final void setPosition(int x, int y) { originX = (short)x; originY = (short)y; }
    public final void reset() { frameIndex = 0; frameTime = 0; }
    
    /**
     * At most one frame is advanced per call, however large time is. Example: duration 100,
     * frameTime 90, time 20 gives 110, which exceeds 100, so frameTime becomes 10 and the next
     * frame starts. When a one-pass animation wraps, finish is called after frameIndex is set to
     * 0, so it stops showing its first frame.
     */
    public final void update(long time)
    {
        if ((flags & FLAG_FINISHED) == 0)
        {
            frameTime += time;
            // The comparison is strict, so a frame stays until its time passes its duration rather
            // than merely reaching it.
            if (frameTime > frameDurations[frameIndex])
            {
                // Carries the overshoot into the next frame instead of dropping it, which keeps
                // long runs in step with real time.
                frameTime -= frameDurations[frameIndex];
                if (++frameIndex >= frames.length )
                {
                    frameIndex = 0;
                    if ((flags & FLAG_NO_LOOP) != 0)
                    {
                        finish();
                    }
                }
            }
        }
    }
    
    /**
     * Blends the two 0xRRGGBB colours channel by channel in whole-percent steps, one horizontal
     * line per row. Example: red 200 at the top and 0 at the bottom, at 50 percent, gives (200*50
     * + 0*50)/100 = 100.
     */
    private final void drawGradient(Graphics g, int x, int y, int w, int h, int color1, int color2)
    {
        final int r1 = (color1 >> 16) & 0xFF;
        final int g1 = (color1 >> 8) & 0xFF;
        final int b1 = color1 & 0xFF;
        final int r2 = (color2 >> 16) & 0xFF;
        final int g2 = (color2 >> 8) & 0xFF;
        final int b2 = color2 & 0xFF;
        
        for (int i = 0; i < h; ++i)
        {
            // Math.max keeps the divisor at least 1, so h of 1 does not divide by zero. For h = 3
            // the rows get 0, 50 and 100 percent, so the last row is exactly the second colour.
            int percent = (i * 100) / Math.max(h - 1, 1); //prechod vysoky 1 pixel ma jen prvni barvu
            
            g.setColor((r1 * (100 - percent) + r2 * percent) / 100,
                    (g1 * (100 - percent) + g2 * percent) / 100,
                    (b1 * (100 - percent) + b2 * percent) / 100);
            // The line runs from x to x + w inclusive, so each row covers w + 1 pixels.
            g.drawLine(x, y + i, x + w, y + i);
        }
    }
    
    /**
     * Elements are drawn in stored order, so later elements cover earlier ones.
     */
    public final void paint(Graphics g)
    {
        final short[][] frame = frames[frameIndex];
        boolean resetClip = false;
        
        for (int i = 0; i < frame.length; ++i)
        {
            final short[] element = frame[i];
            
            // Image-piece layout: [1] image, [2] and [3] screen position, [4] and [5] offset into
            // the image, [6] and [7] size. The image is drawn shifted back by the offset and
            // clipped to the size, so offset (16, 0) with width 16 shows the image's second
            // 16-pixel column at X, Y.
            if ((element[0] & ELEMENT_FLAG_IMAGE) != 0)
            {
                // Inside paintClipped, clipRect narrows the caller's clip rather than replacing
                // it, and the saved rectangle is restored so the next element starts from the
                // caller's clip again.
                if ((flags & FLAG_CLIP_SET) != 0)
                {
                    g.clipRect(originX + element[2], originY + element[3], element[6], element[7]);
                    g.drawImage(images[element[1] & 0xFF], originX + element[2] - element[4], originY + element[3] - element[5], Graphics.LEFT | Graphics.TOP);
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                }
                else
                {
                    // Without a saved clip the whole clip is replaced; resetClip remembers that it
                    // was narrowed.
                    g.setClip(originX + element[2], originY + element[3], element[6], element[7]);
                    g.drawImage(images[element[1] & 0xFF], originX + element[2] - element[4], originY + element[3] - element[5], Graphics.LEFT | Graphics.TOP);
                    resetClip = true;
                }
            }
            else
            {
                if ((element[0] & ELEMENT_FLAG_RECT) != 0)
                {
                    // Only this filled-rectangle branch restores the full 128 by 128 clip; the
                    // other element kinds draw within whatever clip the last image piece left.
                    if (resetClip)
                    {
                        g.setClip(0, 0, 128, 128);
                        resetClip = false;
                    }
                    // Red is stored in [5] and green and blue share [6]. Example: [5] = 0x12 and
                    // [6] = 0x3456 give 0x123456; the mask stops a negative [6] from spreading its
                    // sign into the red bits.
                    g.setColor((element[5] << 16) + (element[6] & 0xFFFF));
                    g.fillRect(originX + element[1], originY + element[2], element[3], element[4]);
                }
                else if ((element[0] & ELEMENT_FLAG_BOX) != 0)
                {
                    g.setColor((element[5] << 16) + (element[6] & 0xFFFF));
                    g.drawRect(originX + element[1], originY + element[2], element[3], element[4]);
                }
                else if ((element[0] & ELEMENT_FLAG_VGRAD) != 0)
                {
                    drawGradient(g, originX + element[1], originY + element[2], element[3], element[4], (element[5] << 16) + (element[6] & 0xFFFF), (element[7] << 16) + (element[8] & 0xFFFF));
                }
                else
                {
                    // Type 0 elements draw the whole image at X, Y and leave the clip unchanged.
                    g.drawImage(images[element[1] & 0xFF], originX + element[2], originY + element[3], Graphics.LEFT | Graphics.TOP);
                }
            }
            
        }
    }
    
    /**
     * Sets the clip bit and saves the rectangle only while paint runs, so each image piece
     * intersects its own clip with it; afterwards the Graphics clip is left on this rectangle.
     */
    public final void paintClipped(Graphics g, int cX, int cY, int cW, int cH)
    {
        flags |= FLAG_CLIP_SET;
        
        clipX = (short)cX;
        clipY = (short)cY;
        clipWidth = (short)cW;
        clipHeight = (short)cH;
        
        g.setClip(cX, cY, cW, cH);
        paint(g);
        
        flags &= ~FLAG_CLIP_SET;
    }
    
    private short originX, originY;
    /**
     * Time spent in the current frame, compared against frameDurations[frameIndex] in update.
     */
    private short frameTime;
    /**
     * Holds the finished, one-pass and looped bits plus the clip bit used during paintClipped.
     */
    private short flags;
    /**
     * Clip rectangle saved by paintClipped for paint to restore after each image piece.
     */
    private short clipX, clipY, clipWidth, clipHeight;
    private byte frameIndex;
    
    /**
     * Per-frame durations, already multiplied by ten when read.
     */
    private short[] frameDurations;
    /**
     * Indexed as [frame][element][field]; field 0 is the element type and decides how many fields
     * follow.
     */
    private short[][][] frames;
    
    //static
    private static byte[] data; 
    /**
     * Byte position of each animation inside data, counted from the first byte after the offset
     * table.
     */
    private static short[] offsets;
    /**
     * Image cache shared by all instances and indexed by image number; loadImages fills it lazily.
     */
    private static Image[] images;
    /**
     * These element type bits are matched against the top four bits of each element's header word.
     */
    private static final byte ELEMENT_FLAG_IMAGE = 0x02;
    private static final byte ELEMENT_FLAG_RECT = 0x08;
    private static final byte ELEMENT_FLAG_BOX = 0x04;
    private static final byte ELEMENT_FLAG_VGRAD = 0x01;
    
    private static final short FLAG_FINISHED = 0x040;
    private static final short FLAG_NO_LOOP = 0x010;
    private static final short FLAG_LOOP = 0x020;
    private static final short FLAG_CLIP_SET = 0x080;
    /**
     * The three play-state bits combined: 0x10 | 0x20 | 0x40.
     */
    private static final short FLAG_STATE_MASK = 0x070;
    
    /**
     * Resource layout: one byte with the animation count, one big-endian short offset per
     * animation, then the animation records, which are kept whole in data. Calling it again also
     * empties the image cache.
     */
    public static final void loadData()
    {
        try
        {
            DataInputStream dis = new DataInputStream(M.class.getResourceAsStream("/res")); //nacteme soubor s daty
            
            // A single byte, so at most 255 animations.
            final int count = dis.read(); //nacteme pocet animaci v souboru
            initImages(); //pripravime pole obrazku
            
            offsets = new short[count]; //nastavime pole offsetu
            for (int i = 0; i < count; ++i) //postupne nacitame jednotlive offsety
            {
                offsets[i] = dis.readShort();
            }
            
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(); //nastavime pametovy soubor
            // Copies the rest of the stream byte by byte until read returns -1, so data starts
            // right after the offset table and the offsets index into it directly.
            int data = dis.read();
            while (data != -1)
            {
                baos.write(data);
                data = dis.read();
            }
            Animation.data = baos.toByteArray(); //data ulozim
            baos.close(); //uzavru streamy
            dis.close();
        }
        catch (IOException ioe) { ioe.printStackTrace(); }
    }
    
    /**
     * Record layout: a frame count byte, then per frame a duration short, an unsigned element
     * count and that many elements. Each element starts with a header word followed by a number of
     * shorts that depends on its type.
     */
    private final void readFrames(DataInputStream dis) throws IOException
    {
        final int frameCount = dis.read(); //nacteme pocet snimku
        frames = new short[frameCount][][];
        frameDurations = new short[frameCount];
        for (int i = 0; i < frameCount; ++i) //postupne nacitame snimky
        {
            // A stored 5 becomes 50; the product is cast back to short, so stored values must stay
            // small enough to fit.
            frameDurations[i] = (short)(dis.readShort() * 10); //cas snimku
            
            final int elementCount = dis.readUnsignedShort(); //pocet elementu
            frames[i] = new short[elementCount][];

            for (int j = 0; j < elementCount; ++j) //postupne nacitam jednotlive elementy
            {
                // The top four bits hold the type and the low twelve the image number. Example:
                // 0x2007 gives type 2 (image piece) and image 7.
                final int typeAndImage = dis.readUnsignedShort();
                
                final int type = typeAndImage >>> 12;
                // Checks run in the order image, rectangle, outline, gradient, so a type with
                // several bits set takes the first match; type 0 falls through to a whole image
                // with just X and Y.
                if ((type & ELEMENT_FLAG_IMAGE) != 0)
                {
                    frames[i][j] = new short[8];
                    
                    frames[i][j][0] = ELEMENT_FLAG_IMAGE;
                    frames[i][j][1] = (short)(typeAndImage & 0xFFF); //cislo obrazku
                    
                    frames[i][j][2] = dis.readShort(); //X
                    frames[i][j][3] = dis.readShort(); //Y
                    frames[i][j][4] = dis.readShort(); //offsetX
                    frames[i][j][5] = dis.readShort(); //offsetY
                    frames[i][j][6] = dis.readShort(); //W
                    frames[i][j][7] = dis.readShort(); //H
                }
                else if ((type & ELEMENT_FLAG_RECT) != 0)
                {
                    frames[i][j] = new short[7];
                    frames[i][j][0] = ELEMENT_FLAG_RECT;
                    
                    frames[i][j][1] = dis.readShort(); //X
                    frames[i][j][2] = dis.readShort(); //Y
                    frames[i][j][3] = dis.readShort(); //W
                    frames[i][j][4] = dis.readShort(); //H
                    frames[i][j][5] = dis.readShort(); //R
                    frames[i][j][6] = dis.readShort(); //G, B
                }
                else if ((type & ELEMENT_FLAG_BOX) != 0)
                {
                    frames[i][j] = new short[7];
                    frames[i][j][0] = ELEMENT_FLAG_BOX;
                    
                    frames[i][j][1] = dis.readShort(); //X
                    frames[i][j][2] = dis.readShort(); //Y
                    frames[i][j][3] = dis.readShort(); //W
                    frames[i][j][4] = dis.readShort(); //H
                    frames[i][j][5] = dis.readShort(); //R
                    frames[i][j][6] = dis.readShort(); //G, B
                }
                else if ((type & ELEMENT_FLAG_VGRAD) != 0)
                {
                    frames[i][j] = new short[9];
                    frames[i][j][0] = ELEMENT_FLAG_VGRAD;
                    
                    frames[i][j][1] = dis.readShort(); //X
                    frames[i][j][2] = dis.readShort(); //Y
                    frames[i][j][3] = dis.readShort(); //W
                    frames[i][j][4] = dis.readShort(); //H
                    frames[i][j][5] = dis.readShort(); //R
                    frames[i][j][6] = dis.readShort(); //G, B
                    frames[i][j][7] = dis.readShort(); //R
                    frames[i][j][8] = dis.readShort(); //G, B
                }
                else
                {
                    frames[i][j] = new short[4];
                    
                    frames[i][j][0] = 0;
                    frames[i][j][1] = (short)(typeAndImage & 0xFFF); //cislo obrazku
                    
                    frames[i][j][2] = dis.readShort(); //X
                    frames[i][j][3] = dis.readShort(); //Y
                }
                // A freshly read animation stays still until playOnce or playLooped is called.
                flags |= FLAG_FINISHED; //nactena animace zacina zastavena
            }
        }
    }
    
    /**
     * Replaces the cache with 23 empty slots, so image numbers must lie between 0 and 22.
     */
    public static final void initImages()
    {
        images = new Image[23];
    }
    
    /**
     * Looks only at element types that carry an image number and loads "/N.png" for each number
     * not yet cached, so image 7 reads "/7.png" once for all animations. A failed load leaves the
     * slot null and is tried again on the next call.
     */
    private static final void loadImages(Animation anim)
    {
        for (int i = 0; i < anim.frames.length; ++i)
        {
            final short[][] frame = anim.frames[i];
            for (int j = 0; j < frame.length; ++j)
            {
                if (frame[j][0] == ELEMENT_FLAG_IMAGE || frame[j][0] == 0)
                {
                    final short imageNumber = frame[j][1];
                    if (images[imageNumber] == null)
                    {
                        try
                        {
                            images[imageNumber] = Image.createImage("/" + imageNumber + ".png");
                        }
                        catch (IOException ioe) { ioe.printStackTrace(); }
                    }
                }
            }
        }
    }
    
    /**
     * Opens a fresh stream over data each time, so calls do not disturb one another; the index
     * must be below the count read by loadData. On an IOException the trace is printed and the
     * animation is returned with whatever was read.
     */
    public static final Animation loadAnimation(int animationNumber)
    {
        final Animation anim = new Animation();
        
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            dis.skip(offsets[animationNumber]);
            anim.readFrames(dis); //nactu snimky animace
            dis.close();
            bais.close();
            loadImages(anim);
        }
        catch (IOException ioe) { ioe.printStackTrace(); }
        
        return anim;
    }
}
