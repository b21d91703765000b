/*
 * Builds mesh data for a frame around an image of displayWidth by displayHeight pixels, in
 * coordinates centered on the origin where one pixel is 1/scale units. It can build a solid
 * border, a dashed border, a stepped drop shadow or a single padded shadow quad. Each static
 * factory creates a new RectMesh and fills its parts with MeshData whose vertices, texCoords and
 * indices are direct native-order NIO buffers rewound to position 0. It then returns the mesh, or
 * returns null when a required size is not positive. createBorder and createShadow read the
 * renderer's screenWidth and the device info to pick one-pixel alignment shifts.
 */
package co.torvalor.display;

import com.galdador.android.lifeimage.App;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 生成矩形边框与阴影的网格数据
 */
public class RectMesh
{
    /**
     * 名称
     */
    String name		  = "";
    /**
     * Sized by each factory: createBorder and createShadow use two entries, createStripBorder and
     * createShadowBorder one, and every entry gets its own vertex, texCoords and index buffers.
     */
    MeshData[] parts  = null;
    /**
     * Set to true only by createShadow and createShadowBorder; the solid and dashed borders leave
     * it false.
     */
    boolean	   shadow = false;

	/**
	 *
	 * @param displayWidth 宽
	 * @param displayHeight 高
	 * @param scale  缩放比例（坐标 = 像素 / scale）
	 * @param frameWidth 边框宽
	 * @param r 红
	 * @param g 绿
	 * @param b 蓝
	 * @param transparent 未使用
	 * @param keepLinesRatio 在部分机型上用于调整上下两边的位置
	 * @return 尺寸无效时返回 null
	 */
    public static RectMesh createBorder( float displayWidth, float displayHeight, float scale, int frameWidth,
                    float r, float g, float b, float transparent, boolean keepLinesRatio )
    {
        // A non-positive display or frame size yields null instead of an empty mesh, so callers
        // must check the result; r, g and b are stored without any range check.
        if( displayWidth <= 0 || displayHeight <= 0 || frameWidth <= 0 )
        {
            return null;
        }
        RectMesh mesh = new RectMesh();
        mesh.name = "Border";
        mesh.shadow = false;
        // Part 0 holds the left and right edges and part 1 the top and bottom edges, both with the
        // same opaque color.
        mesh.parts = new MeshData[2];

        // Adding frameWidth once puts each edge half a frame width outside the image on every
        // side. Example: a 100 x 60 image with frame 4 gives 104 x 64.
        float borderWidth = displayWidth + frameWidth;
        float borderHeight = displayHeight + frameWidth;
        int frag = frameWidth;

        //=========================================================
        // 第一部分：左右两边
        {
            if( mesh.parts[0] == null )
            {
                mesh.parts[0] = new MeshData();
            }
            mesh.parts[0].vertexCount = 1;
            mesh.parts[0].indexCount  = frag;

            // 纯色，不做渐变
            float colors[] =
            { r, g, b,
              1 };

            // colors.length << 2 turns 4 floats into 16 bytes; the direct buffer uses native byte
            // order so the floats read correctly outside the JVM.
            if( mesh.parts[0].texCoords == null )
            {
                mesh.parts[0].texCoords = ByteBuffer.allocateDirect( colors.length << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
            }
            else
            {
                mesh.parts[0].texCoords.clear();
            }
            // Rewinding after put lets a reader start at the first float instead of at the end of
            // the written data.
            mesh.parts[0].texCoords.put( colors ).position( 0 );

            // 左右两边上下各延长半个边框宽，以盖住四个角
            float sizeRate = 1.0f / scale;
            // Half the frame width in coordinate units. Example: frame 4 at scale 2 gives 1, so
            // with t = 16 the vertical edges run from y 17 down to -17.
            float borderStep = sizeRate * frag / 2f;
            // The right and bottom values are mirrors of these, which keeps the rectangle
            // centered. Example: width 104 at scale 2 gives l = -26 and r2 = 26.
            float l = -borderWidth / ( 2f * scale );
            float t = +borderHeight / ( 2f * scale );
            float r2 = -l;
            float b2 = -t;

            // Vertices 0 and 1 share x = l, and 2 and 3 share x = r2, so each pair spans one full
            // vertical side.
            float verticesEx[] =
            {	l, t + borderStep, 0,
                l, b2 - borderStep, 0,
                r2, t + borderStep, 0,
                r2, b2 - borderStep, 0
            };
            if( mesh.parts[0].vertices == null )
            {
                mesh.parts[0].vertices = ByteBuffer.allocateDirect( verticesEx.length << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
            }
            else
            {
                mesh.parts[0].vertices.clear();
            }
            mesh.parts[0].vertices.put( verticesEx ).position( 0 );

            short indices[] =
            { 0,1, 2, 3 };

            if( mesh.parts[0].indices == null )
            {
                mesh.parts[0].indices = ByteBuffer.allocateDirect( indices.length << 1 ).order( ByteOrder.nativeOrder() ).asShortBuffer();
            }
            else
            {
                mesh.parts[0].indices.clear();
            }
            mesh.parts[0].indices.put( indices ).position( 0 );
        }

        //=========================================================

        // 第二部分：上下两边
        {
            if( mesh.parts[1] == null )
            {
                mesh.parts[1] = new MeshData();
            }
            mesh.parts[1].vertexCount = 1;
            mesh.parts[1].indexCount  = frag;

            float colors[] =
            { r, g, b,
              1 };
            if( mesh.parts[1].texCoords == null )
            {
                mesh.parts[1].texCoords = ByteBuffer.allocateDirect( colors.length << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
            }
            else
            {
                mesh.parts[1].texCoords.clear();
            }
            mesh.parts[1].texCoords.put( colors ).position( 0 );

            // 按屏幕宽度与机型决定像素对齐方式
            boolean is480_6402010X = false;
            boolean is480_6402010 = false;
            boolean is500_BO = false;

            // At most one flag becomes true: width up to 640 when isCompactDevice() is true,
            // otherwise up to 670, otherwise up to 700 when the model lacks the checked suffix and
            // needsAltPixelAlignment() is true. Wider screens get no shift.
            if( MyGLRenderer.screenWidth<= 640 && App.deviceInfo.isCompactDevice() )
            {
                is480_6402010X = true;
            }
            else
            {
                if( MyGLRenderer.screenWidth<= 670 )
                {
                    is480_6402010 = true;
                }
                else
                {
                    if( MyGLRenderer.screenWidth<= 700 )
                    {
                        if( !App.deviceModel.endsWith( "A500" ) && App.deviceInfo.needsAltPixelAlignment() )
                        {
                            is500_BO = true;
                        }
                    }
                }
            }
            //----------------------------------------------------------------------

            float sizeRate = 1.0f / scale;
            // Same centered extents as part 0; the blocks below may move t22 and b22 together by
            // whole pixels of sizeRate.
            float l22 = -borderWidth / ( 2f * scale );
            float t22 = +borderHeight / ( 2f * scale );
            float r22 = -l22;
            float b22 = -t22;

            boolean b1_640 = false;
            boolean b2_640 = false;

            // An odd frameWidth + borderHeight moves both horizontal edges up one pixel. Example:
            // frame 4 and height 61 give borderHeight 65 and a sum of 69, so both rise by 1/scale.
            if( is480_6402010 && ( frameWidth + borderHeight ) % 2 != 0 )
            {
                t22 += sizeRate;
                b22 += sizeRate;
            }

            //between 640 and 2010-------------------------------------------------
            if( is480_6402010X )
            {
                // Float remainders are used, so a fractional size such as 100.5 also counts as
                // odd.
                if( borderWidth % 2 != 0 )
                    b1_640 = true;
                else
                    b1_640 = false;

                if( borderHeight % 2 != 0 )
                    b2_640 = true;
                else
                    b2_640 = false;

                // Both scale branches apply the same upward shift for odd width and even height;
                // the scale only decides whether keepLinesRatio then lowers the edges. Example:
                // scale 400, width 105, height 64 and keepLinesRatio give +1 then -1, a net shift
                // of zero.
                if( scale < 350 )
                {
                    if( b1_640 == true && b2_640 == false )
                    {
                        t22 += sizeRate;
                        b22 += sizeRate;
                    }
                }
                else
                {
                    if( b1_640 == true && b2_640 == false )
                    {
                        t22 += sizeRate;
                        b22 += sizeRate;
                    }

                    if( keepLinesRatio )
                    {
                        t22 -= sizeRate;
                        b22 -= sizeRate;
                    }
                }
            }

            //BEGIN FOR BO
            if( is500_BO )
            {
                // Same rules as the compact block; the two flags come from exclusive branches, so
                // at most one of these blocks shifts the edges.
                if( borderWidth % 2 != 0 )
                    b1_640 = true;
                else
                    b1_640 = false;

                if( borderHeight % 2 != 0 )
                    b2_640 = true;
                else
                    b2_640 = false;

                if( scale < 350 )
                {
                    if( b1_640 == true && b2_640 == false )
                    {
                        t22 += sizeRate;
                        b22 += sizeRate;
                    }
                }
                else
                {
                    if( b1_640 == true && b2_640 == false )
                    {
                        t22 += sizeRate;
                        b22 += sizeRate;
                    }

                    if( keepLinesRatio )
                    {
                        t22 -= sizeRate;
                        b22 -= sizeRate;
                    }
                }
            }
            //END FOR BO--------------------------------------------------------

            float vertices2[] =
            {	l22, t22, 0,
                r22, t22, 0,
                l22, b22, 0,
                r22, b22, 0
            };
            // Order is top-left, top-right, bottom-left, bottom-right, matching the 0 1 / 2 3
            // layout; unlike part 0, the pairs share y instead of x.
            if( mesh.parts[1].vertices == null )
            {
                mesh.parts[1].vertices = ByteBuffer.allocateDirect( vertices2.length << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
            }
            else
            {
                mesh.parts[1].vertices.clear();
            }
            mesh.parts[1].vertices.put( vertices2 ).position( 0 );

            //0 1
            //2 3
            short indices2[] =
            { 0,1, 2, 3 };
            if( mesh.parts[1].indices == null )
            {
                mesh.parts[1].indices = ByteBuffer.allocateDirect( indices2.length << 1 ).order( ByteOrder.nativeOrder() ).asShortBuffer();
            }
            else
            {
                mesh.parts[1].indices.clear();
            }
            mesh.parts[1].indices.put( indices2 ).position( 0 );
        }
        return mesh;
    }

    /**
     * Builds a dashed border in one part: dashes along the top and bottom come first, then dashes
     * along the left and right, each dash with four vertices indexed in order. Returns null for a
     * non-positive display size, frame width or dash length; gapLength is not checked.
     */
    public static RectMesh createStripBorder( float displayWidth, float displayHeight, float scale, int frameWidth,
                    int stripsLength, int gapLength, float r, float g, float b )
    {
        if( displayWidth <= 0 || displayHeight <= 0 
                        || frameWidth <= 0 || stripsLength <= 0 )
        {
            return null;
        }

        RectMesh mesh = new RectMesh();
        mesh.name   = "StripBorder";
        mesh.shadow = false;
        mesh.parts  = new MeshData[1];

        // Same padded extents as createBorder, so the dashes follow the same rectangle as the
        // solid border.
        float borderWidth  = displayWidth  + frameWidth;
        float borderHeight = displayHeight + frameWidth;

        int frag = frameWidth;

        //---------------------------------------------------------------------------------------------
        if( mesh.parts[0] == null )
        {
            mesh.parts[0] = new MeshData();
        }
        mesh.parts[0].vertexCount = 1;
        mesh.parts[0].indexCount = frag;

        float colors[] =
        { r, g, b,
          1 };

        if( mesh.parts[0].texCoords == null )
        {
            mesh.parts[0].texCoords = ByteBuffer.allocateDirect( colors.length << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        }
        else
        {
            mesh.parts[0].texCoords.clear();
        }
        mesh.parts[0].texCoords.put( colors ).position( 0 );

        // 横向与纵向的虚线段数，剩余长度超过间隔时再多画一段
        int horizontalCount = (int) ( ( frameWidth + borderWidth ) / ( stripsLength + gapLength )  )
                        + ( ( frameWidth + borderWidth ) % ( stripsLength + gapLength ) > gapLength ? 1 : 0 );
        // The float quotient is truncated by the int cast. Example: display 100 x 60, frame 4,
        // dash 10, gap 5. Horizontally 108 / 15 gives 7 with remainder 3, which is not over 5, so
        // 7 dashes. Vertically 68 / 15 gives 4 with remainder 8, which is over 5, so 5 dashes.
        int verticalCount   = (int) ( ( frameWidth + borderHeight ) / ( stripsLength + gapLength ) )
                        + ( ( frameWidth + borderHeight ) % ( stripsLength + gapLength ) > gapLength ? 1 : 0 );

        float left   = -borderWidth  / ( 2f * scale );
        float top    = +borderHeight / ( 2f * scale );
        float bottom = -top;

        // Shifting left then dividing by 2*scale equals stripsLength / scale. Example: a 10-pixel
        // dash at scale 2 is 5 units.
        float stripsWidth  = ( stripsLength << 1 ) / ( 2f * scale );
        float stripsHeight = ( stripsLength << 1 ) / ( 2f * scale );

        float gapWidth  = (  gapLength << 1 ) / ( 2f * scale );
        float gapHeight = (  gapLength << 1 ) / ( 2f * scale );

        // Twelve floats per dash: four vertices of x, y and z.
        float vertices[] = new float[ 12 * ( horizontalCount + verticalCount ) ];

        int i = 0;
        float x = left;
        for( ; i<horizontalCount; i++ )
        {
            // A dash that would run past the right edge at -left is cut off there, because the
            // count is taken over a span longer than the drawn edge.
            float right = x+stripsWidth > -left ? -left : x+stripsWidth;
            // Vertices 0 and 1 lie on the top edge and 2 and 3 on the bottom edge over the same x
            // range, so one step covers both horizontal sides.
            vertices[ i * 12 ] = x;
            vertices[ i * 12 + 1 ] = top;
            vertices[ i * 12 + 2 ] = 0;
            vertices[ i * 12 + 3 ] = right;
            vertices[ i * 12 + 4 ] = top;
            vertices[ i * 12 + 5 ] = 0;
            vertices[ i * 12 + 6 ] = x;
            vertices[ i * 12 + 7 ] = bottom;
            vertices[ i * 12 + 8 ] = 0;
            vertices[ i * 12 + 9 ] = right;
            vertices[ i * 12 + 10] = bottom;
            vertices[ i * 12 + 11] = 0;
            // Advances from the left edge by one dash plus one gap.
            x += stripsWidth + gapWidth;
        }
        float y = top;
        // i keeps counting from horizontalCount, so the vertical dashes follow the horizontal ones
        // in the same array.
        for( ; i<horizontalCount+verticalCount; i++ )
        {
            // Clamped at the bottom edge, mirroring the right-edge clamp; y walks downward from
            // top.
            float bottom1 = y-stripsHeight < bottom ? bottom : y-stripsHeight;
            // Vertices 0 and 1 sit on the left edge and 2 and 3 on the right edge, both spanning y
            // to bottom1.
            vertices[ i * 12 ]    = left;
            vertices[ i * 12 + 1] = y;
            vertices[ i * 12 + 2] = 0;
            vertices[ i * 12 + 3] = left;
            vertices[ i * 12 + 4] = bottom1;
            vertices[ i * 12 + 5] = 0;
            vertices[ i * 12 + 6] = -left;
            vertices[ i * 12 + 7] = y;
            vertices[ i * 12 + 8] = 0;
            vertices[ i * 12 + 9] = -left;
            vertices[ i * 12 + 10]= bottom1;
            vertices[ i * 12 + 11]= 0;
            y -= stripsHeight + gapHeight;
        }

        if( mesh.parts[0].vertices == null )
        {
            // Dashes x 12 floats x 4 bytes; the index buffer below is dashes x 4 shorts x 2 bytes.
            mesh.parts[0].vertices = ByteBuffer.allocateDirect( ( horizontalCount + verticalCount ) * 12 << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        }
        else
        {
            mesh.parts[0].vertices.clear();
        }
        mesh.parts[0].vertices.put( vertices ).position( 0 );

        if( mesh.parts[0].indices == null )
        {
            mesh.parts[0].indices = ByteBuffer.allocateDirect( ( horizontalCount + verticalCount ) * 4 << 1 ).order( ByteOrder.nativeOrder() ).asShortBuffer();
        }
        else
        {
            mesh.parts[0].indices.clear();
        }

        // 每段 4 个顶点，索引按顶点顺序排列
        short indices[] = new short[ ( horizontalCount + verticalCount ) * 4  ];
        // Identity indices work because each dash already stores its four vertices in draw order.
        for( int j = 0; j < indices.length; j++ )
        {
            indices[ j ] = (short) j;
        }
        mesh.parts[0].indices.put( indices ).position( 0 );

        return mesh;
    }

    /**
     * Builds a black drop shadow in two parts. Part 0 is one-pixel lines stepping outward from the
     * left, right and bottom edges, plus four rows upward from the top edge. Part 1 is a softer
     * fringe whose lines fade with length. Returns null for a non-positive display size.
     * keepLinesRatio matters only in the compact-screen bucket.
     */
    public static RectMesh createShadow( float displayWidth, float displayHeight, float scale, float borderWidth, boolean keepLinesRatio )
    {
        if( displayWidth <= 0 || displayHeight <= 0 )
        {
            return null;
        }

        // Alpha falls from 0.2 to 0.01; the loops pick entries by pixel distance from the image
        // edge.
        float alphas[] =  { 0.2f, 0.18f, 0.14f, 0.1f, 0.06f, 0.03f, 0.01f };

        RectMesh mesh = new RectMesh();
        mesh.name = "Shadow";
        mesh.shadow = true;
        mesh.parts = new MeshData[2];
        MeshData parts[] = mesh.parts;

        // 1 组 2 个顶点 + 2 组 6 个顶点 + 4 组 8 个顶点
        float colorsEx[] = new float[ ( 1*2 + 2*6 + 4*8 ) * 4 ];
        // 46 vertices in all (2 + 12 + 32), with four color floats and three position floats for
        // each.
        float verticesEx[] = new float[ ( 1*2 + 2*6 + 4*8 ) * 3 ];

        boolean is480_640010 = false;
        boolean is480_640 = false;
        boolean is500_700 = false;
        boolean is500_A500 = false;
        boolean is500_BO = false;
        boolean is550_800 = false;

        // Picks at most one alignment bucket from screen width. Up to 640 on a compact device,
        // otherwise up to 670. Up to 700 splits three ways by model suffix and the alignment flag.
        // Finally, above 768 up to 1100. Widths between 700 and 768 and above 1100 get no
        // inner-shadow shift.
        if( MyGLRenderer.screenWidth<= 640 && App.deviceInfo.isCompactDevice())
        {
            is480_640 = true;
        }
        else
        {
            if( MyGLRenderer.screenWidth<= 670 )
            {
                is480_640010 = true;
            }
            else
            {
                if( MyGLRenderer.screenWidth<= 700 )
                {
                    if( App.deviceModel.endsWith( "A500" ))
                    {
                        is500_A500 = true;
                    }
                    else if( App.deviceInfo.needsAltPixelAlignment() )
                    {
                        is500_BO = true;
                    }
                    else
                    {
                        is500_700 = true;
                    }
                }
                else if( MyGLRenderer.screenWidth > 768 && MyGLRenderer.screenWidth <= 1100 )
                {
                    is550_800 = true;
                }
            }
        }

        int colorPtr = 0;
        int vertexPtr = 0;

        // Half extents in coordinate units and one pixel s. Example: 100 x 60 at scale 2 gives u
        // 25, v 15 and s 0.5.
        float u = displayWidth  / ( 2f * scale );
        float v = displayHeight / ( 2f * scale );
        float s = 1f / scale;

        // First is the left image edge, Sixth the bottom edge, and t3 and t4 both the top edge v.
        // Third and Fourth are top and bottom pulled in 6 pixels; Fifth and t2 are left and right
        // pulled in 7. With the example, vertical lines span y -12 to 12 and horizontal lines x
        // -21.5 to 21.5.
        float First  = - u;
        float Third  = v - 6 * s;
        float Fourth = -Third;
        float Fifth  = - u + 7 * s;
        float Sixth  = - v;
        float t2 = -Fifth;
        float t3 = -Sixth;
        float t4 = -Sixth;

        // 外圈阴影
        {
            // A single step, since i only takes 0: one line on the bottom edge y = -v at the
            // strongest alpha.
            for( int i = 0; i < 1; i++ )
            {
                verticesEx[ vertexPtr ]     = Fifth;
                verticesEx[ vertexPtr + 1 ] = Sixth   - i*s;
                verticesEx[ vertexPtr + 2 ] = 0;
                verticesEx[ vertexPtr + 3 ] = t2;
                verticesEx[ vertexPtr + 4 ] = Sixth  - i*s;
                verticesEx[ vertexPtr + 5 ] = 0;

                colorsEx[ colorPtr ] =  0;
                colorsEx[ colorPtr + 1 ] =  0;
                colorsEx[ colorPtr + 2 ] =  0;
                colorsEx[ colorPtr + 3 ] =  alphas[i];

                colorsEx[ colorPtr + 4 ] =  0;
                colorsEx[ colorPtr + 5 ] =  0;
                colorsEx[ colorPtr + 6 ] =  0;
                colorsEx[ colorPtr + 7 ] =  alphas[i];

                colorPtr += 4 * 2;
                vertexPtr += 3 * 2;
            }

            // Each step writes three lines: the left at x = -u - j*s, the bottom one pixel below
            // the previous line, and the right at x = u + j*s. All six vertices share alphas[1+j].
            for( int j = 0; j < 2; j++ )
            {
                verticesEx[ vertexPtr ]     = First-s*j;
                verticesEx[ vertexPtr + 1 ] = Third;
                verticesEx[ vertexPtr + 2 ] = 0;
                verticesEx[ vertexPtr + 3 ] = First-s*j;
                verticesEx[ vertexPtr + 4 ] = Fourth;
                verticesEx[ vertexPtr + 5 ] = 0;

                verticesEx[ vertexPtr + 6 ] = Fifth;
                verticesEx[ vertexPtr + 7 ] = Sixth - (j+1)*s;
                verticesEx[ vertexPtr + 8 ] = 0;
                verticesEx[ vertexPtr + 9 ] = t2;
                verticesEx[ vertexPtr + 10] = Sixth - (j+1)*s;
                verticesEx[ vertexPtr + 11] = 0;

                verticesEx[ vertexPtr + 12] = j*s+u;
                verticesEx[ vertexPtr + 13] = Third;
                verticesEx[ vertexPtr + 14] = 0;
                verticesEx[ vertexPtr + 15] = j*s+u;
                verticesEx[ vertexPtr + 16] = Fourth;
                verticesEx[ vertexPtr + 17] = 0;

                colorsEx[ colorPtr ] =  0;
                colorsEx[ colorPtr + 1 ] =  0;
                colorsEx[ colorPtr + 2 ] =  0;
                colorsEx[ colorPtr + 3 ] =  alphas[1+j];

				colorsEx[ colorPtr + 4 ] =  0;
				colorsEx[ colorPtr + 5 ] =  0;
				colorsEx[ colorPtr + 6 ] =  0;
				colorsEx[ colorPtr + 7 ] =  alphas[1+j];

				colorsEx[ colorPtr + 8 ] =  0;
				colorsEx[ colorPtr + 9 ] =  0;
				colorsEx[ colorPtr + 10 ] =  0;
				colorsEx[ colorPtr + 11 ] =  alphas[1+j];

				colorsEx[ colorPtr + 12 ] =  0;
				colorsEx[ colorPtr + 13 ] =  0;
				colorsEx[ colorPtr + 14 ] =  0;
				colorsEx[ colorPtr + 15 ] =  alphas[1+j];

				colorsEx[ colorPtr + 16 ] =  0;
				colorsEx[ colorPtr + 17 ] =  0;
				colorsEx[ colorPtr + 18 ] =  0;
				colorsEx[ colorPtr + 19 ] =  alphas[1+j];

				colorsEx[ colorPtr + 20 ] =  0;
				colorsEx[ colorPtr + 21 ] =  0;
				colorsEx[ colorPtr + 22 ] =  0;
				colorsEx[ colorPtr + 23 ] =  alphas[1+j];

                colorPtr += 4*6;
                vertexPtr += 3*6;
            }

            // Four further rings continue outward, with left and right 2 to 5 pixels out and
            // bottom 3 to 6 pixels down. Each adds a top line rising k pixels from v, all at
            // alphas[3+k].
            for( int k = 0; k < 4; k++ )
            {
                verticesEx[ vertexPtr ]     = First-s*(2+k);
                verticesEx[ vertexPtr + 1 ] = Third;
                verticesEx[ vertexPtr + 2 ] = 0;
                verticesEx[ vertexPtr + 3 ] = First-s*(2+k);
                verticesEx[ vertexPtr + 4 ] = Fourth;
                verticesEx[ vertexPtr + 5 ] = 0;

                verticesEx[ vertexPtr + 6 ] = Fifth;
                verticesEx[ vertexPtr + 7 ] = Sixth-(k+3)*s;
                verticesEx[ vertexPtr + 8 ] = 0;
                verticesEx[ vertexPtr + 9 ] = t2;
                verticesEx[ vertexPtr + 10] = Sixth-(k+3)*s;
                verticesEx[ vertexPtr + 11] = 0;

                verticesEx[ vertexPtr + 12] = (2+k)*s+u;
                verticesEx[ vertexPtr + 13] = Third;
                verticesEx[ vertexPtr + 14] = 0;
                verticesEx[ vertexPtr + 15] = (2+k)*s+u;
                verticesEx[ vertexPtr + 16] = Fourth;
                verticesEx[ vertexPtr + 17] = 0;

                verticesEx[ vertexPtr + 18] = Fifth;
                verticesEx[ vertexPtr + 19] = k*s+t3;
                verticesEx[ vertexPtr + 20] = 0;
                verticesEx[ vertexPtr + 21] = t2;
                verticesEx[ vertexPtr + 22] = k*s+t4;
                verticesEx[ vertexPtr + 23] = 0;

                colorsEx[ colorPtr ] =  0;
                colorsEx[ colorPtr + 1 ] =  0;
                colorsEx[ colorPtr + 2 ] =  0;
                colorsEx[ colorPtr + 3 ] =  alphas[3+k];

				colorsEx[ colorPtr + 4 ] =  0;
				colorsEx[ colorPtr + 5 ] =  0;
				colorsEx[ colorPtr + 6 ] =  0;
				colorsEx[ colorPtr + 7 ] =  alphas[3+k];

				colorsEx[ colorPtr + 8 ] =  0;
				colorsEx[ colorPtr + 9 ] =  0;
				colorsEx[ colorPtr + 10] =  0;
				colorsEx[ colorPtr + 11] =  alphas[3+k];

				colorsEx[ colorPtr + 12] =  0;
				colorsEx[ colorPtr + 13] =  0;
				colorsEx[ colorPtr + 14] =  0;
				colorsEx[ colorPtr + 15] =  alphas[3+k];

				colorsEx[ colorPtr + 16] =  0;
				colorsEx[ colorPtr + 17] =  0;
				colorsEx[ colorPtr + 18] =  0;
				colorsEx[ colorPtr + 19] =  alphas[3+k];

				colorsEx[ colorPtr + 20] =  0;
				colorsEx[ colorPtr + 21] =  0;
				colorsEx[ colorPtr + 22] =  0;
				colorsEx[ colorPtr + 23] =  alphas[3+k];

				colorsEx[ colorPtr + 24] =  0;
				colorsEx[ colorPtr + 25] =  0;
				colorsEx[ colorPtr + 26] =  0;
				colorsEx[ colorPtr + 27] =  alphas[3+k];

				colorsEx[ colorPtr + 28] =  0;
				colorsEx[ colorPtr + 29] =  0;
				colorsEx[ colorPtr + 30] =  0;
				colorsEx[ colorPtr + 31] =  alphas[3+k];

                // After the last step colorPtr is 184 and vertexPtr 138, exactly filling both
                // 46-vertex arrays.
                colorPtr = colorPtr + 4*8;
                vertexPtr = vertexPtr + 3*8;
            }
        }

        if( parts[0] == null )
        {
            parts[0] = new MeshData();
        }
        parts[0].vertexCount = 1;
        parts[0].indexCount = 1;

        if( parts[0].texCoords == null )
        {
            parts[0].texCoords = ByteBuffer.allocateDirect( colorsEx.length << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        }
        else
        {
            parts[0].texCoords.clear();
        }
        parts[0].texCoords.put( colorsEx ).position( 0 );

        if( parts[0].vertices == null )
        {
            parts[0].vertices = ByteBuffer.allocateDirect( verticesEx.length << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        }
        else
        {
            parts[0].vertices.clear();
        }
        parts[0].vertices.put( verticesEx ).position( 0 );

        // One identity index for each vertex, 46 in all.
        short indicesEx[] = new short[ verticesEx.length / 3 ];
        for( short index = 0; index < indicesEx.length; index++ )
        {
            indicesEx[ index ] = index;
        }
        if( parts[0].indices == null )
        {
            parts[0].indices = ByteBuffer.allocateDirect( indicesEx.length << 1 ).order( ByteOrder.nativeOrder() ).asShortBuffer();
        }
        else
        {
            parts[0].indices.clear();
        }
        parts[0].indices.put( indicesEx ).position( 0 );

        //Inner Shadow ///////////////////////////////////////////////////////////////////

        // 6 组 6 段各 4 个顶点 + 7 组 13 段各 2 个顶点 + 4 组 13 段各 2 个顶点
        float colors[] = new float[ ( 6*6*4 + 7*13*2 + 4*13*2 ) * 4 ];
        // 430 vertices: 144 from the side columns, 182 from the bottom rows and 104 from the top
        // rows.
        float vertices[] = new float[ ( 6*6*4 + 7*13*2 + 4*13*2 ) * 3 ];

        // frag1 is the step count for the horizontal fringe rows, frag2 for the vertical columns.
        int frag1 =   13;
        int frag2 =  6;

        // Starts from the inset edges; only t and b feed the vertical columns, only l and r the
        // horizontal rows.
        float l = Fifth;
        float t = Third;
        float r = t2;
        float b = Fourth;

        // Every shift below moves one edge by jstp pixels, which is jstp*s in coordinates.
        float jstp = 1;

        // 按机型与奇偶尺寸做一个像素的对齐修正
        if( is480_640010 )
        {
            l -= jstp*s;
            t += jstp*s;
        }

        // Even width and height lower the bottom and widen the right; any odd size raises the top
        // and widens the left instead. keepLinesRatio then lowers the bottom one more pixel, so it
        // can move two.
        if( is480_640 )
        {
            if( displayWidth % 2 == 0 && displayHeight % 2 == 0 )
            {
                b -= jstp*s;
                r += jstp*s;
            }
            else
            {
                t += jstp*s;
                l -= jstp*s;
            }

            if( keepLinesRatio )
            {
                b -= jstp*s;
            }
        }

        // Odd width widens the left, even width the right. Height parity picks top or bottom, and
        // the choice flips above scale 500. Example: height 60 lowers b at scale 400 but raises t
        // at scale 600.
        if( is500_700 )
        {
            if( displayWidth % 2 != 0 )
                l -= jstp*s;
            else
                r += jstp*s;

            if( scale <= 500 )
            {
                if( displayHeight % 2 != 0 )
                    t += jstp*s;
                else
                	b -= jstp*s;
            }
            else
            {
                if( displayHeight % 2 == 0 )
                    t += jstp*s;
                else
                	b -= jstp*s;
            }
        }

        // Applies the scale-up-to-500 rule of the previous bucket at every scale.
        if( is500_A500 )
        {
            if( displayWidth % 2 != 0 )
                l -= jstp*s;
            else
                r += jstp*s;

            if( displayHeight % 2 != 0 )
                t += jstp*s;
            else
            	b -= jstp*s;
        }

        // Same parity rule as the compact bucket, without the keepLinesRatio step.
        if( is500_BO )
        {
            if( displayWidth % 2 == 0 && displayHeight % 2 == 0 )
            {
                b -= jstp*s;
                r += jstp*s;
            }
            else
            {
                t += jstp*s;
                l -= jstp*s;
            }
        }

        // Same rule as the 500_700 bucket with the scale threshold at 550.
        if( is550_800 )
        {
            if( displayWidth % 2 != 0 )
                l -= jstp*s;
            else
                r += jstp*s;

            if( scale <= 550 )
            {
                if( displayHeight % 2 != 0 )
                    t += jstp*s;
                else
                    b -= jstp*s;
            }
            else
            {
                if( displayHeight % 2 == 0 )
                    t += jstp*s;
                else
                    b -= jstp*s;
            }
        }

        // Part 1 fills fresh arrays, so both pointers restart at 0.
        colorPtr = 0;
        vertexPtr = 0;
        // Six columns per side, i pixels out from the image edge. Each holds six stacked lines
        // that extend j pixels past t and b. Alpha drops by a tenth of alphas[i+1] per step, so j
        // = 5 keeps half.
        for( int i = 0; i < 6; i++ )
        {

            float currentAlpha = alphas[i+1];
            float drawingPath = currentAlpha / 10;

            for( int j = 0; j < frag2; j++ )
            {
                vertices[ vertexPtr ]     = First-s*i;
                vertices[ vertexPtr + 1 ] = t+j*s;
                vertices[ vertexPtr + 2 ] = 0;
                vertices[ vertexPtr + 3 ] = First-s*i;
                vertices[ vertexPtr + 4 ] = b-j*s;
                vertices[ vertexPtr + 5 ] = 0;
                vertices[ vertexPtr + 6 ] = u+s*i;
                vertices[ vertexPtr + 7 ] = t+j*s;
                vertices[ vertexPtr + 8 ] = 0;
                vertices[ vertexPtr + 9 ] = u+s*i;
                vertices[ vertexPtr + 10]= b-j*s;
                vertices[ vertexPtr + 11]= 0;

                // 超出图片上下边界的顶点透明
                colors[ colorPtr ] = 0;
                colors[ colorPtr + 1 ] = 0;
                colors[ colorPtr + 2 ] = 0;
                // A vertex at or above the top edge t3 gets alpha 0. Example: v 15, s 0.5 and t
                // shifted to 12.5 give y 15 at j = 5, so t3 - y = 0 and that end is transparent.
                colors[ colorPtr + 3 ] = (t3-(vertices[ vertexPtr + 1 ]))>0?currentAlpha-j*drawingPath:0 ;

                colors[ colorPtr + 4 ] = 0;
                colors[ colorPtr + 5 ] = 0;
                colors[ colorPtr + 6 ] = 0;
                // The same test at the bottom: alpha stays only while the vertex is above -v.
                colors[ colorPtr + 7 ] = (Sixth-(vertices[ vertexPtr + 4 ]))<0?currentAlpha-j*drawingPath:0;

                colors[ colorPtr + 8 ] = 0;
                colors[ colorPtr + 9 ] = 0;
                colors[ colorPtr + 10] = 0;
                colors[ colorPtr + 11] = (t4-(vertices[ vertexPtr + 7 ]))>0?currentAlpha-j*drawingPath:0;

                colors[ colorPtr + 12] = 0;
                colors[ colorPtr + 13] = 0;
                colors[ colorPtr + 14] = 0;
                colors[ colorPtr + 15] = (Sixth-(vertices[ vertexPtr + 10 ]))<0?currentAlpha-j*drawingPath:0 ;

                vertexPtr+= 12;
                colorPtr+= 16;
            }

        }

        // Seven rows below the image, row i at y = -v - i*s with alphas[i]. Each row repeats 13
        // times, widening one pixel per side from l and r while alpha drops by alphas[i]/13,
        // leaving alpha/13 at j = 12.
        for( int i = 0; i < 7; i++ )
        {

            float alpha = alphas[i];
            float drawingPath = alpha/ 13;

            for( int j = 0; j < frag1; j++ )
            {

                vertices[ vertexPtr ] = l-j*s;
                vertices[ vertexPtr + 1 ] = Sixth-i*s;
                vertices[ vertexPtr + 2 ] = 0;
                vertices[ vertexPtr + 3 ] = r+j*s;
                vertices[ vertexPtr + 4 ] = Sixth-i*s;
                vertices[ vertexPtr + 5 ] = 0;

                colors[ colorPtr ] = 0;
                colors[ colorPtr + 1 ] = 0;
                colors[ colorPtr + 2 ] = 0;
                colors[ colorPtr + 3 ] = alpha-j*drawingPath ;

                colors[ colorPtr + 4 ] = 0;
                colors[ colorPtr + 5 ] = 0;
                colors[ colorPtr + 6 ] = 0;
                colors[ colorPtr + 7 ] = alpha-j*drawingPath;

                vertexPtr+= 6;
                colorPtr+= 8;

            }
        }

        // Four rows upward from the top edge at y = v + i*s with alphas[i+3], built like the
        // bottom rows.
        for( int i = 0; i < 4; i++ )
        {

            float alpha = alphas[i+3];
            float drawingPath = alpha / frag1;

            for( int j = 0; j < frag1; j++ )
            {
                vertices[ vertexPtr ] = l-j*s;
                vertices[ vertexPtr + 1 ] = t3+i*s;
                vertices[ vertexPtr + 2 ] = 0;
                vertices[ vertexPtr + 3 ] = r+j*s;
                vertices[ vertexPtr + 4 ] = t4+i*s;
                vertices[ vertexPtr + 5 ] = 0;

                colors[ colorPtr ] = 0;
                colors[ colorPtr + 1 ] = 0;
                colors[ colorPtr + 2 ] = 0;
                colors[ colorPtr + 3 ] = alpha-j*drawingPath ;

                colors[ colorPtr + 4 ] = 0;
                colors[ colorPtr + 5 ] = 0;
                colors[ colorPtr + 6 ] = 0;
                colors[ colorPtr + 7 ] = alpha-j*drawingPath;

                vertexPtr+= 6;
                colorPtr+= 8;

            }

        }

        if( parts[1] == null )
        {
            parts[1] = new MeshData();
        }

        parts[1].vertexCount = 0;
        parts[1].indexCount = 1;

        if( parts[1].texCoords == null )
        {
            parts[1].texCoords = ByteBuffer.allocateDirect( colors.length << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        }
        else
        {
            parts[1].texCoords.clear();
        }
        parts[1].texCoords.put( colors ).position( 0 );

        if( parts[1].vertices == null )
        {
            parts[1].vertices = ByteBuffer.allocateDirect( vertices.length << 2 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
        }
        else
        {
            parts[1].vertices.clear();
        }
        parts[1].vertices.put( vertices ).position( 0 );

        // 430 identity indices, well inside the short range.
        short indices[] = new short[ vertices.length / 3 ];
        for( short index = 0; index < indices.length; index++ )
        {
            indices[ index ] = index;
        }
        if( parts[1].indices == null )
        {
            parts[1].indices = ByteBuffer.allocateDirect( indices.length << 1 ).order( ByteOrder.nativeOrder() ).asShortBuffer();
        }
        else
        {
            parts[1].indices.clear();
        }
        parts[1].indices.put( indices ).position( 0 );

        return mesh;
    }

    /**
     * Builds one quad six pixels larger than the image on every side. Its texCoords hold four
     * parameters instead of a color, so the shadow look depends on whatever reads those values.
     * Null for a non-positive display size; frameWidth is not checked.
     */
    public static RectMesh createShadowBorder( float displayWidth, float displayHeight, float frameWidth, float scale, float cornerWidth, boolean keepLinesRatio )
    {
        if( displayWidth <= 0 || displayHeight <= 0 )
        {
            return null;
        }

        RectMesh mesh = new RectMesh();

        mesh.name = "ShadowBorder";
        mesh.shadow = true;
        mesh.parts = new MeshData[1];
        MeshData parts[] = mesh.parts;

        // 四周各外扩 6 个像素
        float checkX = ( 12 + displayWidth ) / ( 2 * scale );
        float checkY = ( 12 + displayHeight ) / ( 2 * scale );

        float l = -checkX;
        float t = +checkY;
        float r = +checkX;
        float b = -checkY;

        // Order is top-left, bottom-left, bottom-right, top-right, a loop around the rectangle
        // unlike the Z order in createBorder.
        float vertices[]= new float[12];
        vertices[0] = l;
        vertices[1] = t;
        vertices[2] = 0;
        vertices[3] = l;
        vertices[4] = b;
        vertices[5] = 0;
        vertices[6] = r;
        vertices[7] = b;
        vertices[8] = 0;
        vertices[9] = r;
        vertices[10]= t;
        vertices[11]= 0;

        // Holds the half extents, then frameWidth plus one when positive (3 becomes 4, 0 stays 0),
        // then one pixel in coordinate units.
        float colors[] =
            { checkX, checkY, frameWidth > 0 ? frameWidth + 1 : frameWidth, 1/scale
        };

        if( parts[0] == null )
        {
            parts[0] = new MeshData();
        }
        parts[0].vertexCount = 6;
		// The cast truncates, so a frameWidth of 3.7 gives 3.
		parts[0].indexCount = (int) frameWidth;

        if( parts[0].texCoords == null )
        {
			parts[0].texCoords = ByteBuffer.allocateDirect( colors.length << 2 ).order( ByteOrder.nativeOrder() )
                    .asFloatBuffer();
        }
        else
        {
			parts[0].texCoords.clear();
        }
		parts[0].texCoords.put( colors ).position( 0 );

        if( parts[0].vertices == null )
        {
            parts[0].vertices = ByteBuffer.allocateDirect( vertices.length<< 2 ).order( ByteOrder.nativeOrder() )
                    .asFloatBuffer();
        }
        else
        {
			parts[0].vertices.clear();
        }
		parts[0].vertices.put( vertices ).position( 0 );

		short indices[] =
        { 0,1, 2, 3 };
        if( parts[0].indices == null )
        {
			parts[0].indices = ByteBuffer.allocateDirect( indices.length << 1 ).order( ByteOrder.nativeOrder() )
                    .asShortBuffer();
        }
        else
        {
			parts[0].indices.clear();
        }
		parts[0].indices.put( indices ).position( 0 );

        return mesh;
    }
}
