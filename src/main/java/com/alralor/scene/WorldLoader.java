/*
 * Parses a JSON file from the internal files into a LevelData. It reads a few root settings, then
 * the body, image, joint and object arrays in that order, and finally the root custom properties.
 * Each body becomes a Song holding one FixtureData per fixture, whose shape is a circle, polygon
 * or chain MeshData. The single loader instance shares its scratch vector across all helpers, so
 * every caller copies the vector returned by readVector or readOptionalVector before the next
 * read.
 */
package com.alralor.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

public final class WorldLoader {
	
	/**
	 * Reused by readVector on every call, so its contents are only valid until the next vector
	 * read.
	 */
	final Vector2 scratch = new Vector2();
	
	public static LevelData load(String filePath) {
		final JsonValue root = new JsonReader().parse(Gdx.files.internal(filePath));
		WorldLoader loader = new WorldLoader();
		final LevelData levelData = new LevelData();
		{
			Vector2 gravity = loader.readOptionalVector(root, "gravity");
			if (gravity != null) {
				levelData.position.set(gravity);
			}
		}
		// Root flags and counts take these defaults when their keys are absent: false, false, 1
		// and 1.
		levelData.active = root.getBoolean("allowSleep", false);
		levelData.finished = root.getBoolean("autoClearForces", false);
		levelData.index = root.getInt("positionIterations", 1);
		levelData.total = root.getInt("velocityIterations", 1);
		// getChild returns the first element of the named array, or null when the key is absent,
		// so a missing array skips the loop; next walks the siblings.
		for (JsonValue bodyValue = root.getChild("body"); bodyValue != null; bodyValue = bodyValue.next) {
			Song song = new Song();
			song.title = bodyValue.getString("name", "");
			song.artist = bodyValue.getString("path", "");
			song.difficulty = bodyValue.getInt("type", 0);
			song.startTime = bodyValue.getFloat("gravityScale", 1f);
			song.hidden = bodyValue.getBoolean("awake", false);
			song.locked = bodyValue.getBoolean("bullet", false);
			song.mirrored = bodyValue.getBoolean("fixedRotation", false);
			// Missing keys fall back to the second argument, such as 1 for gravityScale and 0.1
			// for massData-I.
			song.duration = bodyValue.getFloat("massData-I", 0.1f);
			song.originX = bodyValue.getFloat("angle", 0f);
			song.originY = bodyValue.getFloat("angularDamping", 0f);
			song.scale = bodyValue.getFloat("angularVelocity", 0f);
			song.endTime = bodyValue.getFloat("linearDamping", 0f);
			
			{
				Vector2 linearVelocity = loader.readOptionalVector(bodyValue, "linearVelocity");
				if (linearVelocity != null) {
					song.offset.set(linearVelocity);
				}
			}
			{
				Vector2 position = loader.readOptionalVector(bodyValue, "position");
				if (position != null) {
					song.size.set(position);
				}
			}
			for (JsonValue fixtureValue = bodyValue.getChild("fixture"); fixtureValue != null; fixtureValue = fixtureValue.next) {
				FixtureData fixtureData = new FixtureData();
				// getString without a default throws when the key is missing, so every fixture
				// needs a name.
				fixtureData.materialName = fixtureValue.getString("name");
				fixtureData.density = fixtureValue.getFloat("density", 0f);
				fixtureData.friction = fixtureValue.getFloat("friction", 0f);
				fixtureData.restitution = fixtureValue.getFloat("restitution", 0f);
				// The int is narrowed to short: the maskBits default ~0 is -1, and 65535 also
				// becomes -1, with all sixteen bits set. filter-categoryBits goes to startIndex
				// and filter-maskBits to categoryBits.
				fixtureData.startIndex = (short) fixtureValue.getInt("filter-categoryBits", 1);
				fixtureData.categoryBits = (short) fixtureValue.getInt("filter-maskBits", ~0);
				fixtureData.groupIndex = (short) fixtureValue.getInt("filter-groupIndex", 0);
				fixtureData.sensor = fixtureValue.getBoolean("sensor", false);
				
				{
					final MeshData dataMesh;
					{
						// Shape keys are tried in the order circle, polygon, chain, so a fixture
						// carrying more than one gets the first found; a fixture with none of them
						// throws IllegalArgumentException.
						JsonValue circleValue = fixtureValue.get("circle");
						if (circleValue != null) {
							final MeshData.Offset geometry = new MeshData.Offset();
							dataMesh = geometry;
							geometry.weight = circleValue.getFloat("radius");
							{
								Vector2 vector = loader.readOptionalVector(circleValue, "center");
								if (vector != null) {
									geometry.position.set(vector);
								}
							}
						} else {
							JsonValue polygonValue = fixtureValue.get("polygon");
							if (polygonValue != null) {
								final MeshData.Triangles geometry = new MeshData.Triangles();
								dataMesh = geometry;
								JsonValue vertexValues = polygonValue.get("vertices");
								if (vertexValues != null) {
									geometry.xs = JsonFloats.readFloats(vertexValues.get("x"));
									geometry.ys = JsonFloats.readFloats(vertexValues.get("y"));
								}
							} else {
								JsonValue chainValue = fixtureValue.get("chain");
								if (chainValue != null) {
									final MeshData.Outline geometry = new MeshData.Outline();
									dataMesh = geometry;
									{
										JsonValue vertexValues = chainValue.get("vertices");
										if (vertexValues != null) {
											geometry.xs = JsonFloats.readFloats(vertexValues.get("x"));
											geometry.ys = JsonFloats.readFloats(vertexValues.get("y"));
										}
									}
									// prevVertex and nextVertex are read only when their has-flag
									// is true; the Vector2 is created on first use and then
									// overwritten in place.
									if (chainValue.getBoolean("hasPrevVertex", false)) {
										Vector2 vector = loader.readVector(chainValue.get("prevVertex"));
										if (geometry.first == null) {
											geometry.first = new Vector2();
										}
										geometry.first.set(vector);
									}
									if (chainValue.getBoolean("hasNextVertex", false)) {
										Vector2 vector = loader.readVector(chainValue.get("nextVertex"));
										if (geometry.second == null) {
											geometry.second = new Vector2();
										}
										geometry.second.set(vector);
									}
								} else {
									throw new IllegalArgumentException("unknown fixture shape");
								}
							}
						}
					}
					fixtureData.shape = dataMesh;
				}
				// A fixture or body without customProperties gets null here.
				fixtureData.body = loader.readCustomProperties(fixtureValue.get("customProperties"));
				song.notes.add(fixtureData);
			}
			song.timeline = loader.readCustomProperties(bodyValue.get("customProperties"));
			levelData.groups.add(song);
		}
		
		JsonValue imageValue = root.getChild("image");
		while (imageValue != null) {
			AssetSprite image = new AssetSprite();
			image.label = imageValue.getString("name");
			image.path = imageValue.getString("file");
			image.scale = imageValue.getFloat("scale", 1f);
			image.opacity = imageValue.getFloat("opacity", 1f);
			image.originX = imageValue.getFloat("angle", 0f);
			// name, file and body are required. center is read without the optional check, so an
			// image without it fails in readVector.
			image.bodyIndex = imageValue.getInt("body");
			image.flipped = imageValue.getBoolean("flip", false);
			Vector2 center = loader.readVector(imageValue.get("center"));
			image.posX = center.x;
			image.posY = center.y;
			{
				JsonValue cornersValue = imageValue.get("corners");
				if (cornersValue != null) {
					image.xs = JsonFloats.readFloats(cornersValue.get("x"));
					image.ys = JsonFloats.readFloats(cornersValue.get("y"));
				}
			}
			image.deriveName();
			levelData.nodes.add(image);
			imageValue = imageValue.next();
		}
		for (JsonValue child = root.getChild("joint"); child != null; child = child.next) {
			JointSpec joint = loader.readJoint(child);
			levelData.events.add(joint);
		}
		
		for (JsonValue child = root.getChild("object"); child != null; child = child.next) {
			SceneObject object = new SceneObject();
			object.name = child.getString("name", "");
			object.scale = child.getFloat("scale", 1f);
			{
				// position is required here in the same way as an image's center.
				Vector2 vector = loader.readVector(child.get("position"));
				object.position.set(vector);
			}
			object.customProperties = loader.readCustomProperties(child.get("customProperties"));
			levelData.widgets.add(object);
		}
		
		levelData.timeline = loader.readCustomProperties(root.get("customProperties"));
		return levelData;
	}
	
	/**
	 * Builds a JointSpec from one joint entry. bodyA and bodyB are required ints and the anchors
	 * are required vectors. Other keys are optional and stored only when present, booleans only
	 * when true.
	 */
	private JointSpec readJoint(JsonValue jointValue) {
		JointSpec jointDescription = new JointSpec();
		jointDescription.label = jointValue.getString("name", "");
		jointDescription.jointType = jointValue.getString("type", "");
		jointDescription.bodyAIndex = jointValue.getInt("bodyA");
		jointDescription.bodyBIndex = jointValue.getInt("bodyB");
		{
			Vector2 vector = readVector(jointValue.get("anchorA"));
			jointDescription.localAnchorA.set(vector);
		}
		{
			Vector2 vector = readVector(jointValue.get("anchorB"));
			jointDescription.localAnchorB.set(vector);
		}
		String[] boolNames = new String[] {
			"collideConnected", "enableLimit", "enableMotor"
		};
		for (String boolName: boolNames) {
			// A false or missing flag is not put at all, so absence in boolProps means false.
			boolean value = jointValue.getBoolean(boolName, false);
			if (value) {
				jointDescription.boolProps.put(boolName, value? Boolean.TRUE: Boolean.FALSE);
			}
		}
		String[] floatNames = new String[] {
			"jointSpeed", "lowerLimit", "upperLimit", "refAngle", "motorSpeed",
			"maxMotorForce", "maxMotorTorque", "maxForce", "maxTorque", "length", "maxLength",
			"dampingRatio", "frequency", "correctionFactor"
		};
		String[][] floatNames_alias = {
			new String[] {"springDampingRatio", "dampingRatio"},
			new String[] {"springFrequency", "frequency"}
		};
		
		for (String floatName: floatNames) {
			// NaN marks a missing key, so only keys present in the file are put.
			float value = jointValue.getFloat(floatName, Float.NaN);
			if (!Float.isNaN(value)) {
				jointDescription.putFloat(floatName, value);
			}
		}
		// Aliases run after the main list, so when both springFrequency and frequency appear, the
		// alias value is put last under frequency.
		for (String[] name : floatNames_alias) {
			float value = jointValue.getFloat(name[0], Float.NaN);
			if (!Float.isNaN(value)) {
				jointDescription.putFloat(name[1], value);
			}
		}
		{
			// localAxisA is copied into invDensity, which is allocated on first use.
			Vector2 vector = readOptionalVector(jointValue, "localAxisA");
			if (vector != null) {
				if (jointDescription.invDensity == null) {
					jointDescription.invDensity = new Vector2();
				}
				jointDescription.invDensity.set(vector);
			}
		}
		{
			CustomProperties properties = readCustomProperties(jointValue.get("customProperties"));
			if (properties != null) {
				jointDescription.sourceRef = properties;
			}
		}
		
		
		return jointDescription;
	}
	
	/**
	 * Returns null for an absent child; otherwise returns the shared scratch vector.
	 */
	private Vector2 readOptionalVector(JsonValue object, String childName) {
		JsonValue child = object.get(childName);
		if (child == null) {
			return null;
		}
		return readVector(child);
	}
	
	private Vector2 readVector(JsonValue object) {
		// Missing x or y read as 0, so {"x": 2} gives (2, 0).
		scratch.x = object.getFloat("x", 0f);
		scratch.y = object.getFloat("y", 0f);
		return scratch;
	}
	
	/**
	 * Returns null for a missing object, which the CustomProperties static getters accept.
	 */
	private CustomProperties readCustomProperties(JsonValue object) {
		if (object == null) {
			return null;
		}
		CustomProperties properties = new CustomProperties();
		for (JsonValue child = object.child(); child != null; child = child.next) {
			// Each entry needs a name. The first of string, int, float, bool and vec2 found
			// decides the stored type, and a repeated name overwrites the earlier value.
			String name = child.getString("name");
			JsonValue stringValue = child.get("string");
			if (stringValue != null) {
				properties.values.put(name, stringValue.asString());
				continue;
			}
			stringValue = child.get("int");
			if (stringValue != null) {
				// Stored boxed as Integer, so CustomProperties.getFloat on this name throws
				// ClassCastException.
				properties.values.put(name, stringValue.asInt());
				continue;
			}
			stringValue = child.get("float");
			if (stringValue != null) {
				properties.values.put(name, stringValue.asFloat());
				continue;
			}
			stringValue = child.get("bool");
			if (stringValue != null) {
				properties.values.put(name, stringValue.asBoolean());
				continue;
			}
			stringValue = child.get("vec2");
			if (stringValue != null) {
				Vector2 vector = readVector(stringValue);
				// Copied because readVector returns the scratch vector that the next vec2 entry
				// would overwrite.
				properties.values.put(name, new Vector2(vector));
				continue;
			}
			// no supported value type
			child.get("int");
			System.out.println("bla ...");
		}
		return properties;
	}
	
}
