/*
 * Loads the M3G world, binds the body, head, bow, arrow and background meshes to textures built
 * from GameAssets images, and renders the world into a 2D Graphics. initScene must run once before
 * the other methods, and after GameAssets.loadTextureSet, because it reads those texture arrays
 * and the background image. Later texture changes swap the image inside the existing Texture2D
 * objects, so the meshes need no rebinding. The animation helpers move the arm, flying arrow and
 * main camera to a world time derived from a beat count.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Light;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

class Scene3D
{
    static Graphics3D graphics3D = Graphics3D.getInstance();

    private static World scene;

    static Node   mainNode;
    static Mesh   flyingArrowMesh;
    static Mesh   heldArrowMesh; 
    static Node   headNode; 
    static Node    bowNode; 
    static Camera mainCamera;
    static Camera aimCamera; 
    static Camera sideCamera;
    static Camera topCamera; 
 
    /**
     * Hold the flying arrow's and aim camera's translations as loaded from the file.
     */
    static float[] meshTranslation = new float[3];
    static float[] cameraTranslation = new float[3];
    /**
     * flipTransform negates Y (diagonal 1, -1, 1, 1) and identityTransform is the unit matrix;
     * both are set in initScene.
     */
    static Transform flipTransform = new Transform();
    static Transform identityTransform = new Transform();
    
    static Texture2D bodyTexture;
    static Texture2D headTexture;
    static Texture2D arrowTexture;
    static Texture2D arrowTexture2; 
    static Texture2D bowTexture;
    static Texture2D backgroundTexture2; 
    
    /**
     * The arm node's composite transform as loaded, saved before initScene replaces its local
     * transform with identity.
     */
    static Transform compositeTransform = new Transform();

    static Light light;
    static boolean initialized = false;

    public static void initScene() throws IOException
    {
    	graphics3D = Graphics3D.getInstance();
    	// Objects below are looked up by their user IDs in the file, so each cast relies on the
    	// file's content.
    	scene = (World)Loader.load("/new01.m3g")[0];

        light = (Light)scene.find(2); 
		light.setIntensity(3.0f);
        
        mainCamera = (Camera)scene.find(187);
        setupProjection(mainCamera);
        
        aimCamera  = (Camera)scene.find(154);  
        setupProjection(aimCamera);
        
        sideCamera  = (Camera)scene.find(180);   
        setupProjection(sideCamera);
        
        topCamera  = (Camera)scene.find(179);  
        setupProjection(topCamera);
        
        flipTransform.set(new float[] 
        {1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f});
        
        identityTransform.setIdentity();
 
        // Locate different scene meshes
        mainNode = (Node)scene.find(157);
        flyingArrowMesh = (Mesh)scene.find(139); 
        heldArrowMesh = (Mesh)scene.find(149); 
        headNode = (Node)scene.find(121);
        bowNode = (Node)scene.find(67);
        
        // These reads run before the identity transforms are set, so they keep the file's original
        // placement.
        flyingArrowMesh.getTranslation(meshTranslation);
        aimCamera.getTranslation(cameraTranslation);
        mainNode.getCompositeTransform(compositeTransform);

        mainNode.setTransform(identityTransform);
        flyingArrowMesh.setTransform(identityTransform);

    
        // Create some default image textures
        bodyTexture = new Texture2D(GameAssets.bodyTextures[0]);
        arrowTexture = new Texture2D(GameAssets.arrowTextures[0]);
        // Held and flying arrows get separate Texture2D objects over the same image;
        // setTextureImage updates both.
        arrowTexture2 = new Texture2D(GameAssets.arrowTextures[0]);
        bowTexture = new Texture2D(GameAssets.bowTextures[0]);
        headTexture = new Texture2D(GameAssets.headTextures[0]);
        backgroundTexture2 = new Texture2D(GameAssets.backgroundTexture);
        
        // Set the textures into meshes
        ((Mesh)mainNode).getAppearance(0).setTexture(0, bodyTexture);
        ((Mesh)scene.find(139)).getAppearance(0).setTexture(0, arrowTexture);
        ((Mesh)scene.find(149)).getAppearance(0).setTexture(0, arrowTexture2);
        ((Mesh)headNode).getAppearance(0).setTexture(0, headTexture);
        ((Mesh)bowNode).getAppearance(0).setTexture(0, bowTexture);
        ((Mesh)scene.find(178)).getAppearance(0).setTexture(0, backgroundTexture2);
         
        initialized = true;

  	}

    /**
     * tex 0 is the bow, 1 both arrows, 2 the head, 3 the body; num indexes the two-element
     * GameAssets arrays, so only 0 and 1 are valid. Other tex values change nothing.
     */
    public static void setTextureImage( int tex,int num )
    {
        GameAssets.loading = true;
        switch( tex )
        {
	        case 0: 
	        	bowTexture.setImage(GameAssets.bowTextures[num]);
	        	break;
	        case 1: 
	        	arrowTexture.setImage(GameAssets.arrowTextures[num]);
	        	arrowTexture2.setImage(GameAssets.arrowTextures[num]);
	        	break;
	        case 2: 	
	        	headTexture.setImage(GameAssets.headTextures[num]);
	        	break;
	        case 3: 
	        	bodyTexture.setImage(GameAssets.bodyTextures[num]);
	        	break;
       }
       GameAssets.loading= false;
   }
	
	/**
	 * Loads background id through GameAssets and points the shared background texture at the new
	 * Image2D; ids above 4 are ignored.
	 */
	public static void loadBackground(int id)
	{
		if (id > 4) return;
		GameAssets.loading= true;
		try {
			GameAssets.loadBackgroundTexture(id);
		} catch (IOException e) {}
		backgroundTexture2.setImage(GameAssets.backgroundTexture);
		GameAssets.loading = false;
	}
	

    /**
     * Returns the arm to zero rotation at world time 0, shows both arrows and makes the main
     * camera active.
     */
    public static void resetView() {
        mainNode.setOrientation(0,0,0,1);
        mainNode.animate(0);
        flyingArrowMesh.setRenderingEnable(true);
        heldArrowMesh.setRenderingEnable(true);
        scene.setActiveCamera(mainCamera);
    }
    public static void setActiveCamera(Camera camera) {
        scene.setActiveCamera(camera);
    }

    public static void renderScene(Graphics graphics)
    {
        // releaseTarget sits in finally so the Graphics is unbound even when render throws; render
        // errors are otherwise ignored.
        graphics3D.bindTarget(graphics);
        try
        {
            graphics3D.render(scene);
        }
        catch ( Exception e ) {}
        finally 
        {
            graphics3D.releaseTarget();
        }
    }
    /**
     * Keeps the file's field of view and near plane, replaces the aspect ratio with 11/13, which
     * equals the 176x208 canvas, and sets the far plane to 2000.
     */
    private static void setupProjection( Camera camera )
    {
    	float[] camProjection = new float[4];
    	camera.getProjection(camProjection);
        camProjection[1] = 0.846153846153846153846153846154f; // 11/13 
        camera.setPerspective(camProjection[0],camProjection[1],camProjection[2],2000.0f);
    } 
    /**
     * World time is beat * 159, so beat 3 animates to 477; the arm and camera use the same scale.
     */
    public static void animateArrow( int beat )
    {
        flyingArrowMesh.animate(beat*159);
    }
    public static void animateArm( int beat )
    {
        mainNode.animate(beat*159);
    }
    public static void animateCamera( int beat )
    {
        mainCamera.animate(beat*159);
    }
}
