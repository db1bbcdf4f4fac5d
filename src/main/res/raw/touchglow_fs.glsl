precision mediump float;

uniform sampler2D sTex0;

varying vec2 vTc;
varying vec4 vColor;

void main()
{
	gl_FragColor = texture2D(sTex0, vTc) * vColor;
}
